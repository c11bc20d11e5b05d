/*
 * Turns the Rx-list reply code into a screen change. Null shows a connection error, "0" opens
 * PatientRxProfileFragment with the loaded Rx details, and any other code shows
 * RxDetailListModel's error description. Both flags are fixed at construction and passed through
 * unchanged.
 */
package com.sellanor.observers;

import android.content.Context;

import com.sellanor.fragments.PatientRxProfileFragment;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.RxDetailListModel;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the patient's Rx list once it is loaded.
 */
public class PatientRxProfileObserver implements Observer {
    private Context context;
    private Callback callback;
    /**
     * Passed to loadFragment, deciding whether Back returns to the previous screen.
     */
    private boolean addToBackStack;
    /**
     * Handed to PatientRxProfileFragment.newInstance with the Rx list.
     */
    private boolean isLoadedFromDashboard;

    public PatientRxProfileObserver(Context context, Callback callback, boolean addToBackStack,
                                    boolean isLoadedFromDashboard) {
        this.context = context;
        this.callback = callback;
        this.addToBackStack = addToBackStack;
        this.isLoadedFromDashboard = isLoadedFromDashboard;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null is checked first, since data.equals would throw on it.
        if (data == null) {
            Global.alertBox(context.getString(R.string.alert), context.getString(R.string.connection_error), context);
        } else if (data.equals("0")) {
            callback.loadFragment(PatientRxProfileFragment.newInstance(
                    RxDetailListModel.getInstance().getRxdetails(), isLoadedFromDashboard), addToBackStack);
        } else {
            Global.alertBox(context.getString(R.string.alert), RxDetailListModel.getInstance().getmRxErrorDesc(), context);
        }
    }
}
