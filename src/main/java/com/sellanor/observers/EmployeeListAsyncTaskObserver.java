/*
 * Turns the staff-list reply code into a screen change. Null shows a connection error, "0" opens
 * EmployeeListFragment on the back stack, and any other code shows the error description stored in
 * EmployeeListModel.
 */
package com.sellanor.observers;

import android.content.Context;

import com.sellanor.fragments.EmployeeListFragment;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.EmployeeListModel;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the staff list once it is loaded into EmployeeListModel.
 */
public class EmployeeListAsyncTaskObserver implements Observer {
    private Context context;
    private Callback callback;

    public EmployeeListAsyncTaskObserver(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null is checked before equals, which would otherwise throw.
        if (data == null) {
            Global.alertBox(context.getString(R.string.alert), context.getString(R.string.connection_error), context);
        } else if (data.equals("0")) {
            // EmployeeListFragment reads its rows from EmployeeListModel, which is already filled
            // when the code is "0".
            callback.loadFragment(EmployeeListFragment.newInstance(), true);
        } else {
            Global.alertBox(context.getString(R.string.alert), EmployeeListModel.getInstance().getmRxErrorDesc(), context);
        }
    }
}
