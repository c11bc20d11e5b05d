/*
 * Shows four rows, each with a switch that reflects whether one runtime permission is granted:
 * camera (the accounts row), phone state, calendar write and external storage write. Tapping a row
 * asks for its permission through PermissionHelper, and onRequestPermissionsResult routes the
 * answer back to the helper. The helper's callback refreshes all rows on a grant. On a denial it
 * shows a snackbar that either asks again or, after "never ask again", opens the app's settings
 * page. setData re-reads every permission on create, after a grant and on resume after a pause. It
 * enables Continue only when all four are granted; Continue opens the start-up page or the login
 * screen and finishes this activity.
 */
package com.sellanor.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.utils.PermissionHelper;

public class PermissionsActivity extends AppCompatActivity {
    Button btnContinue;
    SwitchCompat swPhone;
    SwitchCompat swAccounts;
    /**
     * Request codes let the denial callback re-request exactly the one permission that was
     * refused.
     */
    private static final int REQUEST_READ_PHONE_STATE = 11;
    private static final int REQUEST_CAMERA = 10;
    RelativeLayout rsAccounts;
    RelativeLayout rsPhone;
    SwitchCompat swCalendar;
    SwitchCompat swStorage;
    RelativeLayout rsStorage;
    RelativeLayout rsCalendar;

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 12;
    private static final int REQUEST_WRITE_CALENDAR = 13;

    PermissionHelper permissionHelper;
    /**
     * Stays false through the first onResume so setData is not repeated right after onCreate; it
     * is set by onPause so that returning, for example from the settings page, refreshes the rows.
     */
    boolean paused=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_new);
        getSupportActionBar().hide();
        bindViews();
        // The switches ignore touches and focus, so taps reach the row instead and a switch
        // changes only when setData reads the real permission state.
        swAccounts.setClickable(false);
        swPhone.setClickable(false);
        swCalendar.setClickable(false);
        swStorage.setClickable(false);

        swAccounts.setFocusable(false);
        swPhone.setFocusable(false);
        swCalendar.setFocusable(false);
        swStorage.setFocusable(false);

        rsAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccountSwitchClicked();
            }
        });

        rsPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhoneSwitchClicked();
            }
        });

        rsCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCalendarClicked();
            }
        });

        rsStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStorageSwitchClicked();
            }
        });

        initPermissionHelper();
        setData();
    }

    private void bindViews() {
        btnContinue = (Button) findViewById(R.id.btnContinue);
        swPhone = (SwitchCompat) findViewById(R.id.swPhone);
        swAccounts = (SwitchCompat) findViewById(R.id.swAccounts);
        rsPhone = (RelativeLayout) findViewById(R.id.rsPhone);
        rsAccounts = (RelativeLayout) findViewById(R.id.rsAccounts);
        swCalendar = (SwitchCompat) findViewById(R.id.swCalendar);
        swStorage = (SwitchCompat) findViewById(R.id.swStorage);
        rsCalendar = (RelativeLayout) findViewById(R.id.rsCalendar);
        rsStorage = (RelativeLayout) findViewById(R.id.rsStorage);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueClicked();
            }
        });
    }


    private void initPermissionHelper(){
        // onPermissionGranted ignores the request code and refreshes every row, which also
        // re-evaluates whether Continue can be enabled.
        permissionHelper=new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                setData();
            }

            @Override
            public void onPermissionDenied(int requestCode, boolean isNeverAskAgain) {
                // After "never ask again" the system dialog will not appear, so the only remedy
                // offered is the app settings page.
                if (isNeverAskAgain){
                    showSettingScreenSnackbar();
                }else{
                    // Each denied request code gets an indefinite snackbar whose action
                    // re-requests that single permission under the same code.
                    if (requestCode==REQUEST_CAMERA){
                        showSnackBar("These permissions are required to work this app.", Snackbar.LENGTH_INDEFINITE, "Request Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                            }
                        });
                    }else if (requestCode==REQUEST_READ_PHONE_STATE){
                        showSnackBar("These permissions are required to work this app.", Snackbar.LENGTH_INDEFINITE, "Request Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                permissionHelper.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                            }
                        });
                    }else if (requestCode==REQUEST_WRITE_EXTERNAL_STORAGE){
                        showSnackBar("These permissions are required to work this app.", Snackbar.LENGTH_INDEFINITE, "Request Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        });
                    }else if (requestCode==REQUEST_WRITE_CALENDAR){
                        showSnackBar("These permissions are required to work this app.", Snackbar.LENGTH_INDEFINITE, "Request Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_WRITE_CALENDAR);
                            }
                        });
                    }

                }
            }
        });
    }

    private void showSettingScreenSnackbar() {
        showSnackBar("These permissions are required to work this app.", Snackbar.LENGTH_INDEFINITE, "Setting", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });
    }

    /**
     * The snackbar is anchored to btnContinue's view hierarchy; an action is attached only when
     * actionLabel is non-null, and the message text is forced to white.
     */
    public void showSnackBar(String message, int duration, String actionLabel, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(btnContinue, message, duration);
        if (actionLabel != null)
            snackbar.setAction(actionLabel, listener).show();
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE); // change Snackbar's text color
        snackbar.show();
    }

    /**
     * Convenience form with no action button.
     */
    public void showSnackBar(String message, int duration) {
        showSnackBar(message, duration, null, null);
    }

    public void onAccountSwitchClicked() {
        Log.e("onAccountSwitchClicked", "isChecked : " + swAccounts.isChecked());
        Log.e("onAccountSwitchClicked", "isPermissionGranted : " +permissionHelper.isPermissionGranted(Manifest.permission.CAMERA));
        // A request is made only when the switch is off and the permission is still missing, so
        // tapping an already granted row does nothing.
        if (!swAccounts.isChecked() && !permissionHelper.isPermissionGranted(Manifest.permission.CAMERA)){
            permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
        }
    }

    public void onStorageSwitchClicked() {
        Log.e("onStorageSwitchClicked", "isChecked : " + swStorage.isChecked());
        Log.e("onStorageSwitchClicked", "isPermissionGranted : " + permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (!swStorage.isChecked()&& !permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    public void onCalendarClicked() {
        Log.e("onCalendarClicked", "isChecked : " + swCalendar.isChecked());
        Log.e("onCalendarClicked", "isPermissionGranted : " + permissionHelper.isPermissionGranted(Manifest.permission.WRITE_CALENDAR));

        if (!swCalendar.isChecked() && !permissionHelper.isPermissionGranted(Manifest.permission.WRITE_CALENDAR)){
            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},REQUEST_WRITE_CALENDAR);
        }
    }

    // navigating user to app settings
    private void openSettings() {
        // Opens this package's app-details settings page in a new task, kept out of history and
        // recents; coming back goes through onResume with paused set, so the rows refresh.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    public void onPhoneSwitchClicked() {
        Log.e("onAccountSwitchClicked", "isChecked : " + swAccounts.isChecked());
        Log.e("onAccountSwitchClicked", "isPermissionGranted : " + permissionHelper.isPermissionGranted(Manifest.permission.READ_PHONE_STATE));
        // Like the other rows, phone state is requested only when its switch is off and the
        // permission is missing.
        if (!swPhone.isChecked() && !permissionHelper.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            permissionHelper.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_READ_PHONE_STATE);
        }
    }
    /**
     * Each switch mirrors its permission, and a row stays clickable only while its permission is
     * missing.
     */
    private void setData() {
        boolean isCameraEnabled=permissionHelper.isPermissionGranted(Manifest.permission.CAMERA);
        swAccounts.setChecked(isCameraEnabled);
        rsAccounts.setClickable(!isCameraEnabled);

        boolean isPhoneStateEnabled=permissionHelper.isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
        swPhone.setChecked(isPhoneStateEnabled);
        rsPhone.setClickable(!isPhoneStateEnabled);

        boolean isWriteCalendarEnabled=permissionHelper.isPermissionGranted(Manifest.permission.WRITE_CALENDAR);
        swCalendar.setChecked(isWriteCalendarEnabled);
        rsCalendar.setClickable(!isWriteCalendarEnabled);

        boolean isWriteExternalStorageEnabled=permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        swStorage.setChecked(isWriteExternalStorageEnabled);
        rsStorage.setClickable(!isWriteExternalStorageEnabled);

        // Continue turns enabled with the gray_new colour only when all four permissions are
        // granted; any missing one disables it and uses light_gray.
        if (isCameraEnabled && isPhoneStateEnabled && isWriteCalendarEnabled && isWriteExternalStorageEnabled) {
            btnContinue.setEnabled(true);
            btnContinue.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_new));
        }else{
            btnContinue.setEnabled(false);
            btnContinue.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper receives the result and turns it into the grant or denial callback set up in
        // initPermissionHelper.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused){
            setData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    public void continueClicked(){
        // An empty stored store URL leads to StartUpPage, and any other value leads to
        // LoginActivity; finish keeps the back key from returning here.
        if (Global.STORE_URL.equalsIgnoreCase("")){
            startActivity(new Intent(this,StartUpPage.class));
        }else{
            startActivity(new Intent(this,LoginActivity.class));
            Log.d("URL OF STORE",Global.STORE_URL);
        }

        finish();
    }
}
