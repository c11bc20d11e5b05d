/*
 * Shows a splash layout for one second after copying any saved store URL from shared preferences
 * into Global.STORE_URL and Global.DOSE_URL. When the timer fires, it finishes itself. On Android
 * M or later it checks four runtime permissions and goes to PermissionsActivity unless all are
 * granted; earlier versions go straight on. The next screen is StartUpPage when no store URL is
 * set and LoginActivity otherwise. A back press during the delay sets a flag that stops either
 * screen from being started.
 */
package com.sellanor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.sellanor.global.Global;
import com.sellanor.mrx.R;

public class SplashScreen extends Activity {
    /**
     * Delay in milliseconds before the runnable runs.
     */
    private static final int SPLASH_DURATION = 1000;
    private boolean mIsBackButtonPressed;
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preference = getSharedPreferences(Global.SHARED_PREF_KEY, MODE_PRIVATE);
        // Global.STORE_URL is overwritten only when the key was saved; otherwise it keeps its
        // current value, which decides the next screen.
        if (preference.contains(Global.STORE_URL_KEY)) {
            Global.STORE_URL = preference.getString(Global.STORE_URL_KEY, "");
            Global.DOSE_URL = Global.STORE_URL;
        }
        setContentView(R.layout.splash);

        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // finish the splash screen
                finish();
                // Runtime permission checks apply only from API 23 (M), so older devices skip
                // straight to the next screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                } else {
                    proceedFurther();
                }

            }
        }, SPLASH_DURATION);

    }

    private void checkPermissions() {
        int checkCameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int checkReadPhoneStatePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        int checkWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int checkWriteCalendarPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR);

        // All four permissions must be granted; a single missing one sends the user to
        // PermissionsActivity.
        if (checkReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED && checkCameraPermission == PackageManager.PERMISSION_GRANTED
                && checkWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED && checkWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
            proceedFurther();
        } else {
            requestPermisisons();
        }
    }

    private void requestPermisisons() {
        // As in proceedFurther, a back press during the delay starts no next screen.
        if (!mIsBackButtonPressed)
            startActivity(new Intent(this, PermissionsActivity.class));
        finish();
    }

    private void proceedFurther() {
        // An empty store URL means none was saved, so the start-up page is shown instead of login.
        if (!mIsBackButtonPressed) {
            if (Global.STORE_URL.equalsIgnoreCase("")){
                startActivity(new Intent(context, StartUpPage.class));
            }else{
                startActivity(new Intent(context, LoginActivity.class));
                Log.d("URL OF STORE",Global.STORE_URL );
            }

        }
    }

    @Override
    public void onBackPressed() {

        // set the flag to true so the next activity won't start up
        mIsBackButtonPressed = true;
        // super finishes the activity, but the posted runnable still runs after the delay; the
        // flag set above then keeps it from starting another screen.
        super.onBackPressed();
    }
}
