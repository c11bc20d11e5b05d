/*
 * Builds and shows AlertDialogs on the context given at construction. One overload offers an OK
 * button that only closes the dialog. The other has a button label chosen by the caller, forwards
 * that button's click to a DialogOnClickListener, and lets the caller decide whether the dialog
 * can be cancelled.
 */
package com.sellanor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows simple alert dialogs on the given context.
 */
public class AlertsUtils {
    private Context context;

    public AlertsUtils(Context context) {
        this.context = context;
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /**
     * With cancelable false, the back key and taps outside the dialog do not close it, so the
     * button is the only way out.
     */
    public void showAlert(String title, String message, boolean cancelable, String buttonText,
                          final DialogOnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                }).show();
    }

    public interface DialogOnClickListener {
        void onClick(DialogInterface dialog, int which);
    }
}
