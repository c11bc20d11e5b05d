/*
 * Turns the drug-info reply code into a screen change. Null shows a connection error, "0" opens
 * DrugInfoFragment on the back stack, and any other code shows the error description stored in
 * DrugInfoModel.
 */
package com.sellanor.observers;

import android.content.Context;

import com.sellanor.fragments.DrugInfoFragment;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.DrugInfoModel;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the drug information screen once DrugInfoModel is loaded.
 */
public class DrugInfoObserver implements Observer {
    private Context context;
    private Callback callback;

    public DrugInfoObserver(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null is tested first because data.equals would throw on it.
        if (data == null) {
            Global.alertBox(context.getString(R.string.alert), context.getString(R.string.connection_error), context);
        } else if (data.equals("0")) {
            callback.loadFragment(DrugInfoFragment.newInstance(), true);
        } else {
            // The alert shows the model's stored description, not the code that was passed in.
            Global.alertBox(context.getString(R.string.alert), DrugInfoModel.getInstance().getmRxErrorDesc(), context);
        }
    }
}
