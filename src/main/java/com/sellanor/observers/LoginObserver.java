package com.sellanor.observers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sellanor.activities.MainActivity;
import com.sellanor.fragments.ForgotChangePasswordFragment;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Handles the login reply for a fragment hosted in LoginActivity. On "0" it asks for a new
 * password when the server demands it, otherwise opens MainActivity (on the register-device
 * screen for a new device).
 */
public class LoginObserver implements Observer {
    private Fragment fragment;

    public LoginObserver(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        Context context = fragment.getActivity();
        // A reply that comes after the screen was left is dropped.
        if (context == null)
            return;
        PatientInfoModel patientInfoModel = PatientInfoModel.getInstance();
        if (data == null) {
            Global.alertBox(context.getString(R.string.alert), context.getString(R.string.connection_error), context);
        } else if (data.equals("0")) {
            if ("Y".equalsIgnoreCase(patientInfoModel.getChangePasswordFlag())) {
                fragment.getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.loginMainLayout, ForgotChangePasswordFragment
                                .newInstance(ForgotChangePasswordFragment.OPEN_TYPE.FIRST_TIME))
                        .addToBackStack(null).commit();
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                // Same flags as the guest login, so Back from MainActivity does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // MainActivity reads its extras without a null check, so both are always put.
                intent.putExtra(MainActivity.registerDeviceKey, patientInfoModel.getRxNewUDIDFlag() == 1);
                intent.putExtra(MainActivity.guestAccount, false);
                context.startActivity(intent);
            }
        } else {
            Global.alertBox(context.getString(R.string.alert), patientInfoModel.getmRxErrorDesc(), context);
        }
    }
}
