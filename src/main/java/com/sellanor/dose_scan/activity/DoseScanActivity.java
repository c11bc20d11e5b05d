/*
 * Hosts the dose-scan flow in one fragment container. It opens on the scanner fragment, and each
 * fragment reports back through ScanDoseCallback so the activity can swap in the dose-action,
 * note-type, note or back-to-login screen. The QR text and the dose list from earlier callbacks
 * are kept in fields and passed to later fragments. Once dose details arrive, a close-screen
 * runnable sends the user to login after the stored timeout. While isScanned is true, each user
 * interaction reschedules a nine-minute alert that shows a dialog and a 61-second countdown ending
 * in logout. onDestroy cancels all pending runnables and the countdown.
 */
package com.sellanor.dose_scan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.sellanor.activities.LoginActivity;
import com.sellanor.dose_scan.callback.ScanDoseCallback;
import com.sellanor.global.Global;
import com.sellanor.dose_scan.fragment.BackToLoginFragment;
import com.sellanor.dose_scan.fragment.CustomScanCodeFragment;
import com.sellanor.dose_scan.fragment.DoseActionFragment;
import com.sellanor.dose_scan.fragment.DoseNoteFragment;
import com.sellanor.dose_scan.fragment.NoteTypeSelectionFragment;
import com.sellanor.dose_scan.fragment.SelectNoteFragment;
import com.sellanor.dose_scan.model.ScanResponseModel;
import com.sellanor.mrx.R;

import java.util.List;

public class DoseScanActivity extends ActionBarActivity implements ScanDoseCallback {

    Fragment scanFragment;
    /**
     * Dose list from the last details callback; onNoteTypeSelected passes it to DoseNoteFragment.
     */
    private List<ScanResponseModel> listScanResponseModel;
    /**
     * strQRCodeContent is set by onQRCodeScanned and must be set before details arrive, because
     * both the action and note screens receive it.
     */
    private String strQRCodeContent, strNoteType;

    SharedPreferences prefs;
    /**
     * Close-screen delay read in onCreate; when nothing is stored it is 900000 ms, which is 15
     * minutes.
     */
    static long longTimeOutInMillis;

    /**
     * True between startTimer and stopTimer; stopTimer cancels only when this is set.
     */
    private boolean timerRunning;
    public static final long SHOW_TICK_AFTER_MILLIS = 1000;
    private InactiveTimer inactiveTimer;
    AlertDialog alertDialog;
    public static final long LOGOUT_AFTER_MILLIS = 61000;    // 1 minute
    public static final long SHOW_ALERT_AFTER_MILLIS = 540000;    // 9 minutes


    public boolean isScanned() {
        return isScanned;
    }

    public void setScanned(boolean scanned) {
        isScanned = scanned;
    }

    /**
     * True while DoseActionFragment's view exists; onUserInteraction resets the inactivity alert
     * only then.
     */
    private boolean isScanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dose_scan);

        // Built first, because both the alert runnable and the countdown use alertDialog.
        initAlert();
        scanFragment = CustomScanCodeFragment.newInstance(null, null);
        // No back-stack entry for the scanner, so Back from it falls through to the default
        // activity behaviour.
        loadFragment(scanFragment, false);

        prefs = getSharedPreferences(Global.SHARED_PREF_KEY, Context.MODE_PRIVATE);
        longTimeOutInMillis = prefs.getLong(Global.CLOSE_SCREEN_AFTER_MILLIS_KEY, 900000L);

    }

    /**
     * One-argument form always adds the screen to the back stack.
     */
    private void loadFragment(Fragment fragment) {

        loadFragment(fragment, true);
    }

    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dashBoardFragment);
        // Back from the note-selection or back-to-login screen closes the activity instead of
        // popping to the previous step.
        if (fragment != null && (fragment instanceof SelectNoteFragment || fragment instanceof BackToLoginFragment)
                && fragment.isVisible()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the single container. The tag and back-stack name are the class simple name.
     */
    private void loadFragment(Fragment fragment, boolean addBackStack) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The class simple name serves as both the tag and the back-stack name.
        fragmentTransaction.replace(R.id.dashBoardFragment, fragment, fragment.getClass().getSimpleName());

        if (addBackStack)
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }


    @Override
    public void onQRCodeScanned(String strQRCode) {

        strQRCodeContent = strQRCode;
    }

    @Override
    public void onScannedDoseDetailsReceived(List<ScanResponseModel> listScanResponseModel, boolean canTake, String strDesc) {

        // Starts the close-screen countdown; only onBackToLoginClicked and onDestroy remove it.
        closeScreenHandler.postDelayed(closeScreenRunnable, longTimeOutInMillis);

        this.listScanResponseModel = listScanResponseModel;
        // When the dose can be taken, the action screen replaces the scanner without a back-stack
        // entry. Otherwise BackToLoginFragment shows strDesc, and Back from that screen finishes
        // the activity.
        if (canTake) {
            DoseActionFragment doseActionFragment = DoseActionFragment.newInstance(listScanResponseModel, strQRCodeContent, strDesc);
            loadFragment(doseActionFragment, false);
        } else {
            loadFragment(BackToLoginFragment.newInstance(strDesc));
        }
    }

    @Override
    public void onErrorReceviedAfterSaving(String strDesc) {

        // A save error replaces the action screen with the back-to-login screen showing the
        // server's description.
        loadFragment(BackToLoginFragment.newInstance(strDesc), false);
    }


    @Override
    public void onNoteActionTaken(boolean addNote) {
        // Adding a note leads to note-type selection; declining goes straight to login.
        if (addNote)
            loadFragment(NoteTypeSelectionFragment.newInstance());
        else
            onBackToLoginClicked();
    }

    @Override
    public void onNoteTypeSelected(String noteType) {
         // Relies on strQRCodeContent and listScanResponseModel having been set by the earlier
         // scan and details callbacks.
         loadFragment(DoseNoteFragment.newInstance(noteType, strQRCodeContent, listScanResponseModel));
    }

    @Override
    public void onBackToLoginClicked() {
        // Removed first so the close-screen runnable cannot fire again after leaving.
        closeScreenHandler.removeCallbacks(closeScreenRunnable);

        Intent loginIntent = new Intent(DoseScanActivity.this, LoginActivity.class);
        finishActivity(0);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is brought to the
        // top and the activities above it, this one included, are finished.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }

    private void initTimer() {
        Log.e("initTimer()", "initTimer()");
        // stopTimer nulls inactiveTimer, so a fresh timer must be created here before the next
        // startTimer.
        inactiveTimer = new InactiveTimer(LOGOUT_AFTER_MILLIS, SHOW_TICK_AFTER_MILLIS);
    }

    private void initAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setCancelable(false);
        // Initial text says 60 seconds; onTick overwrites it with the live count.
        builder.setMessage(String.format(getString(R.string.msg_inactive), "60"));
        // The dialog is not cancelable, so it closes only through one of its two buttons or the
        // end of the countdown.
        builder.setPositiveButton("Keep me Active", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetCallback();
            }
        });

        builder.setNegativeButton("Take me to Login Page", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackToLoginClicked();
            }
        });
        alertDialog = builder.create();
    }

    @Override
    public void onUserInteraction() {
        // Touches before a dose is shown, or after its view is gone, leave the inactivity alert
        // alone.
        if (isScanned()) {
            resetCallback();
        }
    }

    /**
     * Dismisses the alert, cancels any running countdown, prepares an unstarted timer, then
     * reschedules the alert. removeCallbacks runs first so only one alert is ever pending.
     */
    public void resetCallback() {
        Log.e("resetCallback()", "resetCallback()");
        dismissDialog();
        stopTimer();
        initTimer();
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, SHOW_ALERT_AFTER_MILLIS);
    }

    private void dismissDialog() {
        try {
            // Dismissing a dialog that is not showing is allowed; any exception is only printed.
            alertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCallback() {
        // Removes only the pending alert; a countdown that has already started keeps running.
        disconnectHandler.removeCallbacks(disconnectCallback);
    }

    private void startTimer() {
        Log.e("startTimer()", "startTimer()");
        // A countdown already in progress is replaced, so the full 61 seconds start again.
        if (timerRunning) {
            stopTimer();
            initTimer();
        }
        timerRunning = true;
        // inactiveTimer is non-null here because disconnectCallback, the only caller, is posted
        // only by resetCallback after initTimer.
        inactiveTimer.start();
    }

    private void stopTimer() {
        Log.e("stopTimer()", "stopTimer()");
        if (timerRunning) {
            try {
                inactiveTimer.cancel();
                inactiveTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            timerRunning = false;
        }
    }

    //Inactive Timer
    Handler disconnectHandler = new Handler();

    // Shows the inactivity alert and starts the logout countdown
    Runnable disconnectCallback = new Runnable() {

        @Override
        public void run() {
            // Runs on the thread that created disconnectHandler, which is the one that constructed
            // the activity.
            alertDialog.show();
            startTimer();
        }
    };

    class InactiveTimer extends CountDownTimer {
        public InactiveTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 45500 ms shows as "45".
            String secondsLeft = String.valueOf((int) (millisUntilFinished / 1000));
            Log.e("onTick()", "seconds: " + secondsLeft);
            alertDialog.setMessage(String.format(getString(R.string.msg_inactive), secondsLeft));
        }

        @Override
        public void onFinish() {
            Log.e("onFinish()", "onFinish()");
            // When the countdown ends, the alert closes and the user is sent to login.
            alertDialog.dismiss();
            onBackToLoginClicked();
        }
    }

    @Override
    public void onDoseActionTaken() {

        // After a successful take, note selection is pushed onto the back stack; Back there
        // finishes the activity.
        loadFragment(SelectNoteFragment.newInstance());

    }


    @Override
    protected void onDestroy() {
        // Cancels the alert, the countdown and the close-screen runnable, so none of them fires
        // after destruction.
        stopCallback();
        stopTimer();
        closeScreenHandler.removeCallbacks(closeScreenRunnable);
        super.onDestroy();

    }

    // Handler
    Handler closeScreenHandler = new Handler();
    /**
     * Held in a final field so the same instance that was posted can be removed.
     */
    final Runnable closeScreenRunnable = new Runnable() {
        @Override
        public void run() {
            onBackToLoginClicked();
        }
    };
}
