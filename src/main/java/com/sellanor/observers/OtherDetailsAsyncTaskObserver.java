/*
 * Turns the reply code of a services or FAQ request into a screen change. Null shows a connection
 * error, "0" opens ServicesOrFaqListFragment with the loaded list, and any other code shows
 * OtherDetailsListModel's error description. isServices is passed through to the fragment
 * unchanged.
 */
package com.sellanor.observers;

import android.content.Context;

import com.sellanor.fragments.ServicesOrFaqListFragment;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.OtherDetailsListModel;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the services or the FAQ list once it is loaded.
 */
public class OtherDetailsAsyncTaskObserver implements Observer {
    private Context context;
    private Callback callback;
    /**
     * Fixed at construction; it tells the opened list fragment which of the two lists it shows.
     */
    private boolean isServices;

    public OtherDetailsAsyncTaskObserver(Context context, Callback callback, boolean isServices) {
        this.context = context;
        this.callback = callback;
        this.isServices = isServices;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null is handled before equals, which would throw on it.
        if (data == null) {
            Global.alertBox(context.getString(R.string.alert), context.getString(R.string.connection_error), context);
        } else if (data.equals("0")) {
            callback.loadFragment(ServicesOrFaqListFragment.newInstance(
                    OtherDetailsListModel.getInstance().getOtherDetails(), isServices), true);
        } else {
            Global.alertBox(context.getString(R.string.alert), OtherDetailsListModel.getInstance().getmRxErrorDesc(), context);
        }
    }
}
