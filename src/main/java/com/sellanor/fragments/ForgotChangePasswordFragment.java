/*
 * Drives a password screen in three modes: a first-time password set, a forgot-password reset that
 * asks for username, birth date, zip and phone, and a change of the current password. The mode
 * comes from the argument bundle that newInstance builds, and it decides which fields are shown,
 * which are validated and which background task is sent. The new-password field feeds a live
 * strength meter. The submit button gathers the inputs, validates them and starts a forgot or
 * change task, and the task's reply reaches one shared observer. A nested date-picker dialog
 * writes the chosen birth date through static fields that it shares with the fragment.
 */
package com.sellanor.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellanor.asynctask.ChangePasswordAsyncTask;
import com.sellanor.asynctask.ForgotPasswordAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.modelclasses.ResponceModel;
import com.sellanor.mrx.R;
import com.sellanor.observers.PhoneNoTextWatcher;
import com.sellanor.utils.AlertsUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment to handle fragment related to forgot password and change password functionality
 */
public class ForgotChangePasswordFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the mode and onCreate reads it back.
     */
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String FRAGMENT_TAG = "fragmentTag";    //fragment tag
    /**
     * Holds one of the OPEN_TYPE values; onCreate replaces this initial value with the one from
     * the arguments.
     */
    int mIntOpenType = OPEN_TYPE.CHANGE_PASSWORD;
    private View view;
    private Context mContext;
    private AlertsUtils mAlertsUtils;
    /**
     * Static so the static nested DatePickerFragment can write the chosen date into it; it points
     * at the view from the most recently created view hierarchy.
     */
    private static TextView edtTxtDOB;  //DOB text view
    /**
     * Written by DatePickerFragment.onDateSet without zero padding, so March 5 2001 becomes
     * "3/5/2001".
     */
    private static String strDOB;   //DOB as M/d/yyyy
    private EditText edtTxtUserName, edtTxtPhoneNo, edtTxtOldPwd, edtTxtNewPwd, edtTxtConfirmNewPwd, edtTxtZip;
    /**
     * Set only outside forgot mode, so it stays null in forgot mode; the submit handler reads it
     * only when the mode is not forgot.
     */
    private PatientInfoModel mPatientInfoModel;
    private TextView txtPasswordStrength;
    /**
     * Set on every submit tap, before validation, and copied into Global.PASSWORD only when the
     * server answers with error code "0".
     */
    private String strTypedNewPwd; //new password kept after a successful update
    private TextView txtNoteFirstTime;

    private Button btnSubmit;


    /**
     * Use this factory to create the fragment, because onCreate reads the mode from getArguments
     * and would fail on a fragment built without arguments. Pass one of the OPEN_TYPE constants.
     */
    public static ForgotChangePasswordFragment newInstance(int intOpenType) {

        ForgotChangePasswordFragment fragment = new ForgotChangePasswordFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, intOpenType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mIntOpenType = getArguments().getInt(EXTRA_TYPE);
        mAlertsUtils = new AlertsUtils(mContext);

        // First-time and change modes take the username, birth date, zip and phone from the stored
        // patient profile rather than from the form.
        if (mIntOpenType != OPEN_TYPE.FORGOT_PASSWORD)
            mPatientInfoModel = PatientInfoModel.getInstance();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.patient_drug_profile_actionbar, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.forgot_password, null);

        edtTxtUserName = (EditText) view.findViewById(R.id.edtTxtUsrName);
        edtTxtDOB = (TextView) view.findViewById(R.id.edtTxtBirthDate);
        edtTxtZip = (EditText) view.findViewById(R.id.edtTxtZip);
        edtTxtPhoneNo = (EditText) view.findViewById(R.id.edtTxtPhNo);
        txtNoteFirstTime = (TextView) view.findViewById(R.id.txtNoteFirstTime);


        edtTxtOldPwd = (EditText) view.findViewById(R.id.edtTxtOldPassword);
        edtTxtNewPwd = (EditText) view.findViewById(R.id.edtTxtNewPassword);
        edtTxtConfirmNewPwd = (EditText) view.findViewById(R.id.edtConfirmPassword);

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);


        edtTxtUserName.requestFocus();

        // The submit handler strips any dashes from this field before sending, whatever the
        // watcher puts in while the user types.
        edtTxtPhoneNo.addTextChangedListener(new PhoneNoTextWatcher(edtTxtPhoneNo));

        // Each tap opens a fresh DatePickerFragment, so its close flag starts out false every
        // time.
        edtTxtDOB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                edtTxtDOB.setError(null);
                DatePickerFragment dtlFragment = new DatePickerFragment();
                dtlFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });


        txtPasswordStrength = (TextView) view.findViewById(R.id.tvPasswordStrength);
        final SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.progressBar);

        // the seek bar only displays strength, so block user input
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        edtTxtNewPwd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Recomputes the rating on every keystroke. The switch maps the score from
            // passwordStrength to a label, a bar position of 20 points per level and a color, and
            // a score of 0 falls to the default case. For example "Abcdefg1!" scores 4, so the bar
            // moves to 80 and the label turns dark green.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field hides the label, but the switch below still runs and resets the
                // bar to 0 through the default case.
                if (edtTxtNewPwd.getText().toString().equals("")) {
                    txtPasswordStrength.setVisibility(View.GONE);
                } else {
                    txtPasswordStrength.setVisibility(View.VISIBLE);
                }

                int mStrength = passwordStrength(edtTxtNewPwd.getText().toString());

                switch (mStrength) {
                    case 1: {
                        txtPasswordStrength.setText(getString(R.string.weak));
                        mSeekBar.setProgress(20);
                        int mColor = getResources().getColor(R.color.dark_red);
                        mSeekBar.getProgressDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
                        txtPasswordStrength.setTextColor(mColor);
                        break;
                    }
                    case 2: {
                        txtPasswordStrength.setText(getString(R.string.fair));
                        mSeekBar.setProgress(40);
                        int mColor = getResources().getColor(R.color.dark_orange);
                        mSeekBar.getProgressDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
                        txtPasswordStrength.setTextColor(mColor);
                        break;
                    }
                    case 3: {
                        txtPasswordStrength.setText(getString(R.string.good_text));
                        mSeekBar.setProgress(60);
                        int mColor = getResources().getColor(R.color.dark_blue);
                        mSeekBar.getProgressDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
                        txtPasswordStrength.setTextColor(mColor);
                        break;
                    }
                    case 4: {
                        mSeekBar.setProgress(80);
                        txtPasswordStrength.setText(getString(R.string.strong));
                        int mColor = getResources().getColor(R.color.dark_green);
                        mSeekBar.getProgressDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
                        txtPasswordStrength.setTextColor(mColor);
                        break;
                    }
                    case 5: {
                        txtPasswordStrength.setText(getString(R.string.very_strong));
                        mSeekBar.setProgress(100);
                        int mColor = getResources().getColor(R.color.dark_green);
                        mSeekBar.getProgressDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
                        txtPasswordStrength.setTextColor(mColor);
                        break;
                    }
                    default: {
                        txtPasswordStrength.setText(getString(R.string.too_short));
                        mSeekBar.setProgress(0);
                        txtPasswordStrength.setTextColor(getResources().getColor(R.color.primaryText));
                        break;
                    }
                }
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {

            // Shared by both task types. Null data is treated as a connection failure, an error
            // code of "0" as success, and any other code shows the server's own description.
            Observer passwordAsyncObserver = new Observer() {

                @Override
                public void update(Observable observable, Object data) {

                    Log.d("-", "== update: passwordAsyncObserver");
                    // A reply that comes after the screen was left is dropped.
                    if (!isAdded())
                        return;

                    if (data != null) {

                        ResponceModel response = (ResponceModel) data;
                        if (response.getmRxErrorCode().equalsIgnoreCase("0")) {

                            // Saves the password as the user typed it, not the Global.getPassword
                            // value that was sent.
                            Global.PASSWORD = strTypedNewPwd;
                            AlertsUtils alertsUtils = new AlertsUtils(mContext);
                            alertsUtils.showAlert(getString(R.string.change_password), getString(R.string.password_updated), false, "OK", new AlertsUtils.DialogOnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    // After the user confirms the success alert, the screen is
                                    // left through the activity's back action.
                                    getActivity().onBackPressed();


                                }
                            });

                        } else {
                            Global.alertBox(mContext.getString(R.string.alert), response.getmRxErrorDesc(), mContext);

                        }
                    } else {
                        Global.alertBox(getString(R.string.alert), getString(R.string.connection_error), mContext);
                    }

                }
            };


            @Override
            public void onClick(View v) {

                // Both tasks are built on every tap because an Android AsyncTask can run only
                // once; only one of them is executed.
                ForgotPasswordAsyncTask forgotPasswordAsyncTask = new ForgotPasswordAsyncTask(passwordAsyncObserver, mContext);
                ChangePasswordAsyncTask changePasswordAsyncTask = new ChangePasswordAsyncTask(passwordAsyncObserver, mContext);


                boolean mBoolForgot = mIntOpenType == OPEN_TYPE.FORGOT_PASSWORD;
                // Get all details
                String username = mBoolForgot ? edtTxtUserName.getText().toString() : mPatientInfoModel.getRxUsername();
                String deviceToken = Global.getDeviceId(mContext);
                String strNewPwd = edtTxtNewPwd.getText().toString();
                // Recorded before validation, so a failed attempt also overwrites it; only a
                // success reply copies it to Global.PASSWORD.
                strTypedNewPwd = strNewPwd;
                String strDOB = mBoolForgot ? Global.dateYMD(edtTxtDOB.getText().toString()) : mPatientInfoModel.getRxBdate();
                String strZip = mBoolForgot ? edtTxtZip.getText().toString() : mPatientInfoModel.getRxZip();
                String strPhoneNo = (mBoolForgot ? edtTxtPhoneNo.getText().toString() : mPatientInfoModel.getRxHomephone_no());
                // Dashes are removed, so "555-123-4567" is sent as "5551234567".
                strPhoneNo = strPhoneNo.replace("-", "");
                String strOldPwd = edtTxtOldPwd.getText().toString();
                String strConfirmPwd = edtTxtConfirmNewPwd.getText().toString();

                // First-time and forgot modes hide the old-password field, so its text is ignored
                // and validation receives an empty string.
                if (mIntOpenType != OPEN_TYPE.CHANGE_PASSWORD)
                    strOldPwd = "";


                boolean mIsValidated = IsDetailsValidated(username, strDOB, strZip, strPhoneNo, strOldPwd, strNewPwd, strConfirmPwd);

                if (!mIsValidated)
                    return;

                // With no connection, only an alert is shown and no task starts.
                if (Global.isConnected(mContext)) {

                    // Servers whose version is below "1.2" always get the
                    // forgot-password request with the old-version flag, even in change and
                    // first-time modes; versions compare as numbers.
                    if (Global.compareVersions(Global.getmRxVersion(), "1.2") < 0) {
                        forgotPasswordAsyncTask.setMrxOldVersion(true);
                        // Arguments in order: username, device id, two empty strings, the
                        // Global.getPassword form of the new password, birth date, zip and phone.
                        // In the non-forgot modes the last three come from the profile.
                        forgotPasswordAsyncTask.execute(username, deviceToken, "", "", Global.getPassword(strNewPwd), strDOB, strZip, strPhoneNo);
                    } else {
                        // First-time mode falls into the change branch along with change mode, so
                        // it sends an empty old password through Global.getPassword.
                        if (mIntOpenType == OPEN_TYPE.FORGOT_PASSWORD) {
                            //forgot password request
                            forgotPasswordAsyncTask.execute(username, deviceToken, "", "", Global.getPassword(strNewPwd), strDOB, strZip, strPhoneNo);
                        } else {
                            //change password request
                            changePasswordAsyncTask.execute(username, Global.getPassword(strOldPwd), Global.getPassword(strNewPwd), deviceToken);
                        }

                    }
                } else {
                    Global.alertBox(getString(R.string.alert), getString(R.string.no_internet), mContext);
                }


            }
        });

        // Runs after the listeners are wired. Only first-time mode shows the first-time note, and
        // the new and confirm password fields stay visible in every mode.
        switch (mIntOpenType) {
            case OPEN_TYPE.FIRST_TIME: {
                edtTxtDOB.setVisibility(View.GONE);
                edtTxtUserName.setVisibility(View.GONE);
                edtTxtPhoneNo.setVisibility(View.GONE);
                edtTxtZip.setVisibility(View.GONE);
                txtNoteFirstTime.setVisibility(View.VISIBLE);
                edtTxtOldPwd.setVisibility(View.GONE);
                break;
            }
            case OPEN_TYPE.FORGOT_PASSWORD: {
                edtTxtDOB.setVisibility(View.VISIBLE);
                edtTxtUserName.setVisibility(View.VISIBLE);
                edtTxtPhoneNo.setVisibility(View.VISIBLE);
                edtTxtZip.setVisibility(View.VISIBLE);
                edtTxtOldPwd.setVisibility(View.GONE);
                break;
            }
            case OPEN_TYPE.CHANGE_PASSWORD: {
                edtTxtDOB.setVisibility(View.GONE);
                edtTxtUserName.setVisibility(View.GONE);
                edtTxtPhoneNo.setVisibility(View.GONE);
                edtTxtZip.setVisibility(View.GONE);
                edtTxtOldPwd.setVisibility(View.VISIBLE);
                break;
            }
        }


        return view;
    }

    /**
     * Checks every required field for the mode without stopping at the first gap, so each empty
     * field gets its own error at once. It goes on to the complexity rules in isStrengthen only
     * when no field is empty. First-time mode checks just the new and confirm passwords.
     */
    private boolean IsDetailsValidated(String username, String strDOB, String strZip, String strPhoneNo, String strOldPwd, String strNewPwd, String strConfirmPwd) {
        boolean mIsValidated = true;

        if (mIntOpenType == OPEN_TYPE.FORGOT_PASSWORD) {
            if (username.isEmpty()) {
                edtTxtUserName.setError("Please enter username");
                mIsValidated = false;
            }
            if (strDOB.isEmpty()) {
                // The birth-date click listener clears this error when the picker is opened.
                edtTxtDOB.setError("Please enter DOB");
                mIsValidated = false;
            }

            if (strZip.isEmpty()) {
                edtTxtZip.setError("Please enter zip code");
                mIsValidated = false;
            }
            if (strPhoneNo.isEmpty()) {
                edtTxtPhoneNo.setError("Please enter phone number");
                mIsValidated = false;
            }
        } else if (mIntOpenType == OPEN_TYPE.CHANGE_PASSWORD) {
            if (strOldPwd.isEmpty()) {
                edtTxtOldPwd.setError("Please enter current password");
                mIsValidated = false;

            }
        }

        if (strNewPwd.isEmpty()) {
            edtTxtNewPwd.setError("Please enter new password");
            mIsValidated = false;
        }

        if (strConfirmPwd.isEmpty()) {
            edtTxtConfirmNewPwd.setError("Please enter confirm password");
            mIsValidated = false;
        }

        if (mIsValidated) {
            mIsValidated = isStrengthen(strOldPwd, strNewPwd, strConfirmPwd);

        }

        return mIsValidated;
    }

    /**
     * Applies the complexity rules: a length of at least 8, a lower-case and an upper-case ASCII
     * letter, a digit, a character outside A-Z, a-z and 0-9, a confirm value equal to the new one,
     * and in change mode a new value different from the old one. Each failed rule adds one line to
     * a single alert. For example "password1" fails the upper-case and special rules and gets a
     * two-line message.
     */
    private boolean isStrengthen(String strOldPwd, String strNewPwd, String strConfirmPwd) {
        boolean mIsValidated = true;


        StringBuilder mStringBuilder = new StringBuilder();


        if (strNewPwd.length() < 8) {

            mIsValidated = false;
            mStringBuilder.append("Password length must be at least 8 characters and maximum 25 characters.").append("\n");

        }

        Pattern special = Pattern.compile("[^A-Za-z0-9]");
        Matcher special_matcher = special .matcher(strNewPwd);


        Pattern number = Pattern.compile("\\d");
        Matcher number_matcher = number .matcher(strNewPwd);

        Pattern lowerCase = Pattern.compile("[a-z]");
        Matcher lowerCase_matcher = lowerCase .matcher(strNewPwd);

        Pattern upperCase = Pattern.compile("[A-Z]");
        Matcher upperCase_matcher = upperCase .matcher(strNewPwd);

        // find(0) resets the matcher and searches from the start of the string.
        if (!lowerCase_matcher.find(0)) {

            mIsValidated = false;
            mStringBuilder.append(getString(R.string.alert_lowercase_validation)).append("\n");

        }


        if (!upperCase_matcher.find(0)) {

            mIsValidated = false;
            mStringBuilder.append(getString(R.string.alert_uppercase_validation)).append("\n");

        }

        if (!number_matcher.find(0)) {

            mIsValidated = false;
            mStringBuilder.append(getString(R.string.alert_numeric_validation)).append("\n");

        }

        if (!special_matcher.find(0)) {

            mIsValidated = false;
            mStringBuilder.append(getString(R.string.alert_special_validation)).append("\n");

        }

        if (!strNewPwd.equals(strConfirmPwd)) {

            mIsValidated = false;
            mStringBuilder.append(getString(R.string.alert_newconfirm_same_validation)).append("\n");

        }

        if (mIntOpenType == OPEN_TYPE.CHANGE_PASSWORD && strNewPwd.equals(strOldPwd)) {

            mIsValidated = false;
            mStringBuilder.append(getString(R.string.alert_current_new_password)).append("\n");

        }


        // The alert appears only on failure; on success the caller goes on to submit without an
        // alert from here.
        if (!mIsValidated)
            mAlertsUtils.showAlert(getString(R.string.change_password), mStringBuilder.toString());


        return mIsValidated;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        // set up the action bar title for the current mode
        super.onResume();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // First-time mode also gets this title, because only forgot mode changes it.
        String actionBarTitle = "Change Password";
        if (mIntOpenType == OPEN_TYPE.FORGOT_PASSWORD)
            actionBarTitle = "Forgot Password";
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(actionBarTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * A static nested dialog, so it reaches the fragment's state only through the static edtTxtDOB
     * and strDOB fields.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        private DatePickerDialog.OnDateSetListener callBack;
        /**
         * Gate for the overridden dismiss. It turns true on a valid date, on cancel or on back,
         * and nothing else lets the dialog close.
         */
        private boolean allowClose = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            callBack = this;

            // the dialog stays open until a valid date is set, cancel is pressed or back is pressed
            final DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(), callBack, year, month, day) {
                @Override
                public void dismiss() {
                    if (allowClose) {
                        super.dismiss();
                    }
                }

                @Override
                public void onBackPressed() {
                    // Back has to open the gate before the base handler runs, because that handler
                    // cancels and dismisses the dialog.
                    allowClose = true;
                    super.onBackPressed();
                }
            };

            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getActivity().getString(R.string.set),
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Pushes the picker's current values through onDateSet, which fills
                            // the static strDOB before the check below.
                            DatePicker m_DatePicker = datePickerDialog.getDatePicker();
                            onDateSet(m_DatePicker, m_DatePicker.getYear(), m_DatePicker.getMonth(), m_DatePicker.getDayOfMonth());


                            Log.d("DOB ENTERED", strDOB);
                            Log.d("B DATE TODAY", Global.dateYMD(new Date()));
                            // Formats the chosen date and today with Global.dateYMD and compares
                            // the results as strings. A date later than today shows an alert and
                            // leaves allowClose false, so the dialog stays open for another
                            // choice.
                            if (Global.dateYMD(strDOB).compareTo(Global.dateYMD(new Date())) <= 0) {
                                allowClose = true;
                                edtTxtDOB.setText(strDOB);
                            } else {
                                Global.alertBox(getString(R.string.alert), getString(R.string.birth_date_validations), getActivity());
                            }

                        }
                    });
            // Cancel opens the gate first so that the overridden dismiss lets the dialog close.
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    allowClose = true;
                    dialog.dismiss();
                }
            });

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date as M/d/yyyy
            strDOB = (month + 1) + "/" + (day) + "/" + year;

        }
    }

    /**
     * The score runs from 0 to 5, and that range matches the cases in the new-password watcher.
     * For example "Abcdefgh" gets 1 for length and 1 for mixed case, a total of 2 ("fair"), while
     * "Abcdefgh1!xyz" has 13 characters and earns all five points.
     */
    @SuppressLint("DefaultLocale")
    private int passwordStrength(String password) {
        // 0 when shorter than 8 characters, otherwise one point each for
        // length, mixed case, a digit, a special character and length over 12

        if (password.length() < 8) return 0;

        Pattern digit = Pattern.compile("\\d");
        Matcher digit_matcher = digit.matcher(password);


        Pattern non_word =  Pattern.compile("\\W");
        Matcher non_word_matcher = non_word.matcher(password);


        Pattern special = Pattern.compile("[^A-Za-z0-9]");
        Matcher special_matcher = special .matcher(password);

        int strength = 0;
        // Always true once past the early return, so every password of 8 or more characters starts
        // at 1.
        if (password.length() >= 8) strength += 1;
        // Mixed case is tested by comparing the password with its lower-case and upper-case forms,
        // so any cased letters count here, not just the ASCII ones that isStrengthen requires.
        if (!password.toLowerCase().equals(password) && !password.toUpperCase().equals(password))
            strength += 1;
        Log.d("Regex Di", String.valueOf(digit_matcher.find(0)));
        if (digit_matcher.find(0)) strength += 1;
        Log.d("Regex NW", String.valueOf(non_word_matcher.find(0)));
        // Only this special-character test adds to the score; the non-word result above is only
        // logged.
        if (special_matcher.find(0)) strength += 1;
        if (password.length() > 12) strength += 1;
        Log.d("Strength", String.valueOf(strength));
        return strength;
    }

    /**
     * Mode constants passed to newInstance; onCreate, the submit handler, validation and onResume
     * all compare against these values.
     */
    public interface OPEN_TYPE {
        int FIRST_TIME = 0;
        int FORGOT_PASSWORD = 1;
        int CHANGE_PASSWORD = 2;
    }

}
