package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanor.asynctask.GetEmployeeListAsyncTask;
import com.sellanor.asynctask.GetOtherDetailsAsyncTask;
import com.sellanor.asynctask.GetPatientRxProfileAsyncTask;
import com.sellanor.asynctask.LoginOrGetProfilAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.mrx.R;
import com.sellanor.observers.EmployeeListAsyncTaskObserver;
import com.sellanor.observers.OtherDetailsAsyncTaskObserver;
import com.sellanor.observers.PatientRxProfileObserver;
import com.sellanor.utils.Callback;
import com.sellanor.utils.RoundedImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * This class is about everything that is present on the Dashboard Screen.
 */
public class DashboardFragment extends Fragment {

    /**
     * newInstance and onCreate must both use this same key, or isGuest silently reads as false.
     */
    private static final String isGuestKey = "isGuest"; //key to fetch info about who is the user at the moment.
    public static final String FRAGMENT_TAG = "dashboardTag"; //tag for this fragment
    private Context context;
    private Callback callback;
    /**
     * Holds only the most recent task. An AsyncTask can run only once, so each click builds a new
     * one.
     */
    private AsyncTask<String, Void, String> myAsyncTask;
    private boolean isGuest; //to get the info who is the user
    private TextView txtName, txtLocation;
    private RoundedImageView imgProfilePicture;
    private Button btnMyProfile;
    private RelativeLayout relMessages, relStaffInfo, relReminders, relRxProfile, relRefill, relServices;
    private PatientInfoModel patientInfoModel;

    /**
     * onCreate is the first method to be called for every fragment.
     * I take reference of the activity as context and the callback as this screen would be sharing data
     * to other fragments.
     * I also enable hasOptionsMenus to true so that my Settings option gets visible to users.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are only set by newInstance, so creating this fragment any other way
        // throws NullPointerException here.
        isGuest = this.getArguments().getBoolean(isGuestKey);
        context = getActivity();
        // The host activity must implement Callback, or this throws ClassCastException.
        callback = (Callback) getActivity();
        setHasOptionsMenu(true);
    }

    /**
     * This method is to create a new instance of this fragment so that if needed, the new instance of this fragment can be loaded.
     *
     * @param isGuest
     * @return instance of DashboardFragment
     */
    public static DashboardFragment newInstance(boolean isGuest) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle bundle = new Bundle();
        // The boolean is stored boxed through putSerializable, and getBoolean reads that same
        // Boolean back.
        bundle.putSerializable(isGuestKey, isGuest);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.dashboard, menu);
    }

    /**
     * Initiates all the controls of the Layout that is inflated for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null root, the layout parameters declared on the dashboard root are not applied.
        View view = inflater.inflate(R.layout.dashboard, null);
        //initializes all the controls
        imgProfilePicture = (RoundedImageView) view.findViewById(R.id.imgProfilePicture);
        // This image is only a placeholder, because onResume always replaces it with the patient
        // photo or the no-image drawable.
        imgProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.sherlock));
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtLocation = (TextView) view.findViewById(R.id.txtDesignation);
        btnMyProfile = (Button) view.findViewById(R.id.btnProfile);
        relRefill = (RelativeLayout) view.findViewById(R.id.relRefill);
        relRxProfile = (RelativeLayout) view.findViewById(R.id.relRxProfile);
        relMessages = (RelativeLayout) view.findViewById(R.id.relMessages);
        relReminders = (RelativeLayout) view.findViewById(R.id.relReminder);
        relStaffInfo = (RelativeLayout) view.findViewById(R.id.relStaffInfo);
        relServices = (RelativeLayout) view.findViewById(R.id.relServices);

        //if the user is a Guest, then majority of the controls would not be functional for the user.
        if (isGuest) {
            imgProfilePicture.setImageResource(R.drawable.no_img_available);
            btnMyProfile.setEnabled(false);
            relRefill.setEnabled(false);
            relRxProfile.setEnabled(false);
        }
        return view;
    }

    /**
     * Called just before the Fragment becomes visible to the user.
     * Permits the user to take an action before the user actually sees the fragment.
     * Is assigned the listeners to the controls, so that the user can interact with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        //ActionBar has been initialized.
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Dashboard");
        ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The singleton is read again on every resume, so changes made on other screens appear
        // when the user returns here.
        patientInfoModel = PatientInfoModel.getInstance(); //accessing the patient information from its singleton class
        // A guest never sees a photo, even if the singleton holds one.
        if (!isGuest && patientInfoModel.getRxPhotoPath() != null)
            imgProfilePicture.setImageBitmap(Global.toBitmap(patientInfoModel.getRxPhotoPath()));
        else
            imgProfilePicture.setImageResource(R.drawable.no_img_available);

        if (!isGuest) {
            // Missing name or address fields show as the text "null" because of string
            // concatenation.
            txtName.setText(patientInfoModel.getRxFirstName() + " " + patientInfoModel.getRxLastName());
            txtLocation.setText(patientInfoModel.getRxCity() + ", " + patientInfoModel.getRxState());
        } else {
            txtName.setText("Guest");
            txtLocation.setVisibility(View.INVISIBLE);
            btnMyProfile.setVisibility(View.INVISIBLE);
        }

        // The listeners are reattached on every resume. They all share one listener object, so
        // repeating this is harmless.
        btnMyProfile.setOnClickListener(onClickListener);
        relRefill.setOnClickListener(onClickListener);
        relRxProfile.setOnClickListener(onClickListener);
        relMessages.setOnClickListener(onClickListener);
        relReminders.setOnClickListener(onClickListener);
        relStaffInfo.setOnClickListener(onClickListener);
        relServices.setOnClickListener(onClickListener);

    }

    /**
     * Is called when the user would select an option from the menu. For this screen, the only
     * Setting option is displayed which loads the Setting Fragment.
     *
     * @param item
     * @return is the parent method with the same definition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            SettingsFragment settingsFragment = SettingsFragment.newInstance(isGuest);
            callback.loadFragment(settingsFragment, true);
        }
        // The settings item is not consumed here, so the parent and host can still see the event.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Defines the functionalities of all the controls inside this layout.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnProfile:
                    // The profile screen opens only after the task notifies this observer. When
                    // offline, the task is built but never executed.
                    myAsyncTask = new LoginOrGetProfilAsyncTask(new Observer() {
                        @Override
                        public void update(Observable observable, Object o) {
                            MyProfileFragment myProfileFragment = MyProfileFragment.newInstance();
                            callback.loadFragment(myProfileFragment, true);
                        }
                    }, getActivity(), true);
                    if (Global.isConnected(context)) {
                        // Throws NullPointerException if the patient id in the singleton is null.
                        myAsyncTask.execute(PatientInfoModel.getInstance().getRxPatientId().toString());
                    } else
                        Global.alertBox(getString(R.string.alert), getString(R.string.no_internet), context);
                    break;

                case R.id.relRefill:
                    RefillMainScreen refillMainScreen = RefillMainScreen.newInstance();
                    callback.loadFragment(refillMainScreen, true);
                    break;

                case R.id.relRxProfile:

                    myAsyncTask = new GetPatientRxProfileAsyncTask(new PatientRxProfileObserver(context, callback, true, true), context);
                    // These are the stored global credentials plus the device id, passed in this
                    // order.
                    if (Global.isConnected(context))
                        myAsyncTask.execute(Global.USERNAME, Global.PASSWORD, Global.getDeviceId(context));
                    else
                        Global.alertBox(getString(R.string.alert), getString(R.string.no_internet), context);
                    break;

                case R.id.relMessages:
                    MyMessagesFragment myMessagesFragment = MyMessagesFragment.newInstance(isGuest);
                    callback.loadFragment(myMessagesFragment, true);
                    break;

                case R.id.relReminder:
                    ReminderFragment reminderFragment = new ReminderFragment();
                    callback.loadFragment(reminderFragment, true);
                    break;

                case R.id.relServices:
                    myAsyncTask = new GetOtherDetailsAsyncTask(new OtherDetailsAsyncTaskObserver(context, callback, true), context);
                    if (Global.isConnected(context))
                        myAsyncTask.execute("S");
                    else
                        Global.alertBox(getString(R.string.alert), getString(R.string.no_internet), context);
                    break;

                case R.id.relStaffInfo:
                    myAsyncTask = new GetEmployeeListAsyncTask(new EmployeeListAsyncTaskObserver(context, callback), context);
                    if (Global.isConnected(context))
                        myAsyncTask.execute();
                    else
                        Global.alertBox(getString(R.string.alert), getString(R.string.no_internet), context);
                    break;


            }
        }
    };
}
