/*
 * Hosts the app's main fragment container and starts with either the device-registration fragment
 * or the dashboard, depending on the launch intent's extras. It then fetches the patient's Rx
 * profile in the background into a MainRxProfileObserver. Barcode scan results are checked against
 * that observer's rxIds and the shared Global.arrRxIds list; a new matching id is added, and a
 * flag makes onResume swap in the refill screen. Image-picker and crop results set the patient
 * picture view. onDestroy replaces the shared id list with a new empty one.
 */
package com.sellanor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sellanor.asynctask.GetPatientRxProfileAsyncTask;
import com.sellanor.fragments.DashboardFragment;
import com.sellanor.fragments.RefillMainScreen;
import com.sellanor.fragments.RegisterDeviceFragment;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.observers.MainRxProfileObserver;
import com.sellanor.utils.Callback;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements Callback {
    /**
     * Intent extra keys read in onCreate; each is looked up as a boolean, and a missing key counts
     * as false.
     */
    public static final String guestAccount = "isGuestAccount";
    public static final String registerDeviceKey = "isRegisterNewDevice";
    public static final String Data = "data";
    /**
     * Request codes that onActivityResult uses to tell a gallery pick apart from a crop result;
     * barcode scans use IntentIntegrator.REQUEST_CODE instead.
     */
    private static final int REQUEST_CROP_ICON = 2;
    private static final int RESULT_LOAD_IMAGE = 1;
    private Context context;
    private MainRxProfileObserver mainRxProfile;
    private AsyncTask<String, Void, String> myAsyncTask;
    /**
     * Holds the last scanned barcode text, which is compared against the known Rx ids.
     */
    private String contents = "";
    /**
     * Set in onActivityResult when a scan adds a new id, and consumed in onResume so the refill
     * screen is loaded only after the activity has resumed.
     */
    private boolean isBarcodeScanned;
    private boolean isGuestAccount;
    private boolean isRegisterNewDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getBoolean returns false for a missing key, so isRegisterNewDevice ends up equal to the
        // extra, or false when it is absent.
        if (getIntent().getExtras().getBoolean(registerDeviceKey)) {
            isRegisterNewDevice = getIntent().getExtras().getBoolean(registerDeviceKey);
        } else {
            isRegisterNewDevice = false;
        }

        if (getIntent().getExtras().containsKey(guestAccount)) {
            isGuestAccount = getIntent().getExtras().getBoolean(guestAccount);
        } else {
            isGuestAccount = false;
        }

        setContentView(R.layout.main_activity);
        if (isRegisterNewDevice) {
            loadFragment(new RegisterDeviceFragment(), false);
        } else {
            loadFragment(DashboardFragment.newInstance(isGuestAccount), false);
        }
        // context must be set before startTask, because the task and the connectivity check both
        // receive it.
        context = this;
        startTask();
    }


    void startTask() {
        // The observer is created even when there is no connection, so onActivityResult can still
        // read rxIds; it is then null and every scan reports that the Rx does not exist.
        mainRxProfile = new MainRxProfileObserver();
        myAsyncTask = new GetPatientRxProfileAsyncTask(mainRxProfile, context);
        if (Global.isConnected(context))
            myAsyncTask.execute(Global.USERNAME, Global.PASSWORD, Global.getDeviceId(context));
        else
            Global.alertBox(getString(R.string.alert), getString(R.string.no_internet), context);
    }


    @Override
    public void loadFragment(Fragment fragment, boolean shouldAddToBackstack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // The class comparison is exact, so a subclass of either fragment takes the untagged
        // branch, and onBackPressed cannot find it by tag.
        if (fragment.getClass() == RefillMainScreen.class) {
            fragmentTransaction.replace(R.id.content_frame, fragment, "refillMainScreenTag");
        } else if (fragment.getClass() == DashboardFragment.class) {
            fragmentTransaction.replace(R.id.content_frame, fragment, "dashboardTag");
        } else {
            fragmentTransaction.replace(R.id.content_frame, fragment);
        }
        // Without a back-stack entry, the replaced fragment is discarded and the back key does not
        // restore it.
        if (shouldAddToBackstack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    private void clearBackStack() {
        // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes it and every entry above
        // it, which empties the stack; an empty stack is left untouched.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Logs the count and each entry's name; entries added by loadFragment show a null name because
     * addToBackStack receives null.
     */
    public static void displayBackStack(FragmentManager fm) {
        int stackSize = fm.getBackStackEntryCount();
        Log.d("Backstack log", "There are " + stackSize + " entries");
        for (int i = 0; i < stackSize; i++) {
            Log.d("Backstack log", "entry " + i + ": " + fm.getBackStackEntryAt(i).getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    contents = result.getContents();

                    // Example with scanned text "123": a null rxIds or an id absent from the
                    // profile gives the "does not exist" alert; "123" already in Global.arrRxIds
                    // gives the already-added alert; otherwise it is added once and the flag is
                    // set.
                    if (mainRxProfile.rxIds == null) {
                        Global.alertBox(getString(R.string.alert), contents + ", this Rx does not exist", context);
                    } else if (!Global.arrRxIds.contains(contents)) {
                        if (mainRxProfile.rxIds.contains(contents)) {
                            Global.arrRxIds.add(contents);
                            isBarcodeScanned = true;

                        } else {
                            Global.alertBox(getString(R.string.alert), contents + ", this Rx does not exist", context);
                        }
                    } else {
                        Global.alertBox(getString(R.string.alert), context.getString(R.string.rx_already_added), context);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED)

            {
                Global.alertBox(context.getString(R.string.alert), "Scanning has been cancelled.", context);
            }

        } else if (requestCode == RESULT_LOAD_IMAGE) {

            Log.d("Gone successfully for image.", "Req. Code = " + requestCode);
            if (resultCode == RESULT_OK && intent != null) {
                Uri selectedImage = intent.getData();
                // The MediaStore DATA column gives the file path that is decoded into the patient
                // picture. With no cursor, no row or no such column the picture is left as it was.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // columnIndex is -1 when there is no cursor or the column is missing, and the
                // short-circuit keeps moveToFirst from being called on a null cursor.
                int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    String picturePath = cursor.getString(columnIndex);
                    ImageView imageView = (ImageView) findViewById(R.id.imgPatientPicture);
                    imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
                }
                if (cursor != null)
                    cursor.close();
            }
        } else if (requestCode == REQUEST_CROP_ICON) {

            if (resultCode == RESULT_OK && intent != null) {

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The crop result carries its bitmap in the extras under the "data" key.
                    Bitmap photo = extras.getParcelable(Data);
                    ImageView imageView = (ImageView) findViewById(R.id.imgPatientPicture);
                    imageView.setImageBitmap(photo);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isBarcodeScanned) {
            // The flag is cleared before loading, so each successful scan replaces the content
            // with the refill screen only once.
            isBarcodeScanned = false;
            loadFragment(RefillMainScreen.newInstance(), false);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button behaves like the back key; super still receives the item afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // The tagged refill fragment is removed first, then the default back handling pops the
        // back stack or, if it is empty, finishes the activity.
        if (getSupportFragmentManager().findFragmentByTag("refillMainScreenTag") != null)
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("refillMainScreenTag")).commit();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fresh list means ids scanned here are not treated as already added in the next
        // MainActivity.
        Global.arrRxIds = new ArrayList<>();
    }

}
