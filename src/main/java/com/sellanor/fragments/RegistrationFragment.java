/*
 * Builds the new-user registration form, checks its input and submits it, then signs the new user
 * in. onCreateView finds every widget and wires three things: a live strength meter on the
 * password field, a date-of-birth picker, and the Register button. The button gathers all
 * validation failures into one alert, and it starts RegisterAsyncTask only when none remain and
 * the email matches the platform email pattern. That task's observer treats the reply "0" as
 * success, stores the username and password in Global and runs LoginOrGetProfilAsyncTask with a
 * LoginObserver. The nested DatePickerFragment shares the static strDOB and edtTxtDOB with the
 * outer fragment, so the picker writes the chosen date straight into the form.
 */
package com.sellanor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanor.asynctask.LoginOrGetProfilAsyncTask;
import com.sellanor.asynctask.RegisterAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.observers.LoginObserver;
import com.sellanor.observers.PhoneNoTextWatcher;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this class contains information to register for new user.
 * User can register by providing necessay information like firstName,lastName,phoneNumber ,UserName ,Password and other 
 * 
 */
public class RegistrationFragment extends Fragment {
	private View view;
	private EditText edtTxtFirstName, edtTxtLastName, edtTxtSSNo, edtTxtAddress1, edtTxtAddress2, edtTxtPhone, edtTxtEmail, edtTxtUsername,
			edtTxtPassword, edtTxtCity, edtTxtState, edtTxtZip, edtTxtConfirmNewPwd;
	private TextView txtStrength;
	private Button btnRegister;
	private RadioButton rbMale, rbFemale, rbOther, rbEmail, rbPhone, rbSMS;
	private Context context;
	/**
	 * Rebuilt from empty on every Register click. Each failed rule appends one line ending in a
	 * newline, so an empty result means the form passed.
	 */
	private String strErrMsg;
	/**
	 * Both fields are static so the static DatePickerFragment can reach them. The view from the
	 * latest onCreateView is the one updated; it is let go when the view is destroyed.
	 */
	private static String strDOB;
	private static TextView edtTxtDOB;

	public static RegistrationFragment newInstance() {
		return new RegistrationFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken in onCreate and used by the button handler and its observer for dialogs, toasts,
		// connectivity checks and the device id.
		context = getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		edtTxtDOB = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters from the container are not applied to the
		// root view.
		view = inflater.inflate(R.layout.registration, null);

		edtTxtFirstName = (EditText) view.findViewById(R.id.edtTxtFirstName);
		edtTxtFirstName.requestFocus();
		edtTxtLastName = (EditText) view.findViewById(R.id.edtTxtLastName);
		edtTxtDOB = (TextView) view.findViewById(R.id.edtTxtDOB);
		rbMale = (RadioButton) view.findViewById(R.id.btnMale);
		// Male and Email start checked. The register handler still falls back to "O" and "P" when
		// neither of the first two options in a group is checked.
		rbMale.setChecked(true);
		rbFemale = (RadioButton) view.findViewById(R.id.btnFemale);
		rbOther = (RadioButton) view.findViewById(R.id.btnOther);
		rbEmail = (RadioButton) view.findViewById(R.id.btnEmail);
		rbEmail.setChecked(true);
		rbPhone = (RadioButton) view.findViewById(R.id.btnPhone);
		rbSMS = (RadioButton) view.findViewById(R.id.btnSMS);
		edtTxtSSNo = (EditText) view.findViewById(R.id.edtTxtSSNo);
		edtTxtAddress1 = (EditText) view.findViewById(R.id.edtTxtAddress1);
		edtTxtAddress2 = (EditText) view.findViewById(R.id.edtTxtAddress2);
		edtTxtPhone = (EditText) view.findViewById(R.id.edtTxtPhoneNo);
		edtTxtEmail = (EditText) view.findViewById(R.id.edtTxtEmail);
		edtTxtUsername = (EditText) view.findViewById(R.id.edtTxtUserName);
		edtTxtPassword = (EditText) view.findViewById(R.id.edtTxtPassword);
		edtTxtConfirmNewPwd = (EditText) view.findViewById(R.id.edtTxtConfirmPassword);
		txtStrength = (TextView) view.findViewById(R.id.tvPasswordStrength);
		final SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.progressBar);
		// the strength bar is display-only, so swallow all touches
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		btnRegister = (Button) view.findViewById(R.id.btnRegister);
		edtTxtCity = (EditText) view.findViewById(R.id.edtTxtCity);
		edtTxtState = (EditText) view.findViewById(R.id.edtTxtState);
		edtTxtZip = (EditText) view.findViewById(R.id.edtTxtZip);

		edtTxtPhone.addTextChangedListener(new PhoneNoTextWatcher(edtTxtPhone));
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Registration");

		// Each tap shows a new DatePickerFragment under the tag "datePicker". The picked date
		// comes back through the static strDOB and edtTxtDOB, not through a callback on this
		// fragment.
		edtTxtDOB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});

		// Recomputed on every keystroke from the field's full text, not from the changed range.
		edtTxtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// An empty field hides the label, but the switch below still runs and puts the bar
				// back to 0.
				if (edtTxtPassword.getText().toString().equals("")) {
					txtStrength.setVisibility(View.GONE);
				} else {
					txtStrength.setVisibility(View.VISIBLE);
				}

				// passwordStrength returns 0 to 5, and each value maps to a label, a bar position
				// in steps of 20 and a colour for both bar and label. For example "Abcdefg1!"
				// scores 4 and shows the strong label at 80.
				switch (passwordStrength(edtTxtPassword.getText().toString())) {
				case 0:

					txtStrength.setText(getString(R.string.too_short));
					mSeekBar.setProgress(0);
					txtStrength.setTextColor(getResources().getColor(R.color.primaryText));
					break;
				case 1:

					txtStrength.setText(getString(R.string.weak));
					mSeekBar.setProgress(20);
					int color = getResources().getColor(R.color.dark_red);
					mSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
					txtStrength.setTextColor(color);
					break;
				case 2:

					txtStrength.setText(getString(R.string.fair));
					mSeekBar.setProgress(40);
					int color1 = getResources().getColor(R.color.dark_orange);
					mSeekBar.getProgressDrawable().setColorFilter(color1, PorterDuff.Mode.SRC_IN);
					txtStrength.setTextColor(color1);
					break;

				case 3:
					txtStrength.setText(getString(R.string.good_text));
					mSeekBar.setProgress(60);
					int color2 = getResources().getColor(R.color.dark_blue);

					mSeekBar.getProgressDrawable().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
					txtStrength.setTextColor(color2);
					break;
				case 4:
					mSeekBar.setProgress(80);
					txtStrength.setText(getString(R.string.strong));
					int color3 = getResources().getColor(R.color.dark_green);
					mSeekBar.getProgressDrawable().setColorFilter(color3, PorterDuff.Mode.SRC_IN);
					txtStrength.setTextColor(color3);
					break;
				case 5:
					txtStrength.setText(getString(R.string.very_strong));
					mSeekBar.setProgress(100);

					int color4 = getResources().getColor(R.color.dark_green);
					mSeekBar.getProgressDrawable().setColorFilter(color4, PorterDuff.Mode.SRC_IN);
					txtStrength.setTextColor(color4);
					break;

				default:
					break;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gender maps to "M", "F" or "O" and the contact choice to "E", "S" or "P". The
				// last option in each group is taken whenever the earlier buttons are unchecked.
				String gender = "", autoContact = "";
				if (rbMale.isChecked()) {
					gender = "M";
				} else if (rbFemale.isChecked()) {
					gender = "F";
				} else {
					gender = "O";
				}

				if (rbEmail.isChecked()) {
					autoContact = "E";
				} else if (rbSMS.isChecked()) {
					autoContact = "S";
				} else {
					autoContact = "P";
				}
				// The task and its observer are built on every click, but the task is executed
				// only on the fully validated path below.
				RegisterAsyncTask registerAsyncTask = new RegisterAsyncTask(new Observer() {

					@Override
					public void update(Observable observable, Object data) {
						// A reply that comes after the screen was left is dropped.
						if (!isAdded())
							return;

						// A null result is reported as a connection error. Any other string
						// besides "0" (compared ignoring case) is shown as the alert text itself.
						if (data != null) {
							String message = (String) data;
							if (message.equalsIgnoreCase("0")) {
								String strLoginMsg = getActivity().getString(R.string.register_success);
								Global.alertBox(context.getString(R.string.alert), strLoginMsg, context);

								// On success the new credentials go into Global.USERNAME and
								// Global.PASSWORD. A login then runs with the username,
								// Global.getPassword of the password and the device id.
								LoginObserver loginObserver = new LoginObserver(RegistrationFragment.this);
								LoginOrGetProfilAsyncTask loginASyncTask = new LoginOrGetProfilAsyncTask(loginObserver, context, false);
								Global.USERNAME = edtTxtUsername.getText().toString();
								Global.PASSWORD = edtTxtPassword.getText().toString();

								if (Global.isConnected(context)) {

									// Convert to 1.2 code safe
									if (Global.compareVersions(Global.getmRxVersion(), "1.2") < 0) {
										// When Global.getmRxVersion() compares below "1.2", the
										// login task is flagged before execute; the register task
										// gets the same check through setmBLNISOldMrx.
										loginASyncTask.setisoldlogin(true);
									}

									loginASyncTask.execute(edtTxtUsername.getText().toString(), Global.getPassword(edtTxtPassword.getText()
											.toString()), Global.getDeviceId(context));
									Log.d("Device ID", Global.getDeviceId(context));
								} else {

									Global.alertBox(getString(R.string.alert), context.getResources().getString(R.string.no_internet), context);
								}
							} else {
								Global.alertBox(getString(R.string.alert), message, context);
							}

						} else {
							// A null reply means the register task produced no result string.
							Global.alertBox(context.getString(R.string.alert), context.getString(R.string.error_in_connection), context);
						}

					}
				}, context);

				strErrMsg = "";

				// Fields are checked in form order and every failure is collected, so one alert
				// lists all problems. Address, city, state, phone and edtTxtSSNo are not required.
				if (edtTxtFirstName.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = getActivity().getString(R.string.first_name_validation) + "\n";
				}

				if (edtTxtLastName.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = strErrMsg + getActivity().getString(R.string.last_name_validation) + "\n";
				}

				if (edtTxtDOB.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = strErrMsg + getActivity().getString(R.string.dob_validation) + "\n";
				}

				if (edtTxtZip.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = strErrMsg + getActivity().getString(R.string.zip_validation) + "\n";
				}

				if (edtTxtEmail.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = strErrMsg + getActivity().getString(R.string.email_validation) + "\n";
				}

				if (edtTxtUsername.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = strErrMsg + getActivity().getString(R.string.username_validation) + "\n";
				}

				if (edtTxtPassword.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = strErrMsg + getActivity().getString(R.string.password_validation) + "\n";
				} else {

					String newPassword = edtTxtPassword.getText().toString();
					String confirmPasswod = edtTxtConfirmNewPwd.getText().toString();

					// The four patterns are tested with find(0), which searches the whole
					// password. "special" matches any character outside ASCII letters and digits,
					// spaces included.
					Pattern special = Pattern.compile("[^A-Za-z0-9]");
					Pattern numberTest = Pattern.compile("\\d");
					Pattern lowercase = Pattern.compile("[a-z]");
					Pattern uppercase = Pattern.compile("[A-Z]");

					Matcher special_match = special.matcher(newPassword);
					Matcher number_match = numberTest.matcher(newPassword);
					Matcher lowercase_match = lowercase.matcher(newPassword);
					Matcher uppercase_match = uppercase.matcher(newPassword);
					// Worked example: with the first name empty and both password fields "abc",
					// four lines follow the first-name one: length, uppercase, digit and special
					// character.
					if (newPassword.length() < 8) {
						strErrMsg = strErrMsg + "Password length must be at least 8 characters and maximum 20 characters.\n";
					}
					if (!lowercase_match.find(0)) {
						strErrMsg = strErrMsg + getActivity().getString(R.string.alert_lowercase_validation) + "\n";
					}
					if (!uppercase_match.find(0)) {
						strErrMsg = strErrMsg + getActivity().getString(R.string.alert_uppercase_validation) + "\n";
					}
					if (!number_match.find(0)) {
						strErrMsg = strErrMsg + getActivity().getString(R.string.alert_numeric_validation) + "\n";
					}
					if (!special_match.find(0)) {
						strErrMsg = strErrMsg + getActivity().getString(R.string.alert_special_validation) + "\n";
					}
					if (!newPassword.equals(confirmPasswod)) {
						strErrMsg = strErrMsg + getActivity().getString(R.string.alert_newconfirm_same_validation) + "\n";
					}

				}

				// Checked outside the password branch, so an empty confirmation is reported even
				// when the password is also empty. With a non-empty password it adds to the
				// mismatch line.
				if (edtTxtConfirmNewPwd.getText().toString().equalsIgnoreCase("")) {
					strErrMsg = strErrMsg + getActivity().getString(R.string.confirmpassword_validation) + "\n";
				}

				// The email format is tested only after every other rule passes, and its failure
				// shows a short toast instead of the alert.
				if (strErrMsg.equalsIgnoreCase("")) {
					if (android.util.Patterns.EMAIL_ADDRESS.matcher(edtTxtEmail.getText().toString()).matches()
							&& edtTxtEmail.getText().toString().length() > 0) {

						if (Global.isConnected(context)) {

							// Dashes are removed before sending, so "555-123-4567" is sent as
							// "5551234567".
							String phone = edtTxtPhone.getText().toString().replace("-", "");

							// Convert to 1.2 code safe
							if (Global.compareVersions(Global.getmRxVersion(), "1.2") < 0) {
								registerAsyncTask.setmBLNISOldMrx(true);
							}

							// Arguments are positional, in this order: names, DOB through
							// Global.dateYMD, gender, edtTxtSSNo, both address lines, city, state,
							// zip, phone, email, username, Global.getPassword of the password,
							// device id, the fixed "E", then the contact choice. Their order must
							// match what RegisterAsyncTask reads.
							registerAsyncTask.execute(edtTxtFirstName.getText().toString(), edtTxtLastName.getText().toString(), Global.dateYMD(edtTxtDOB
									.getText().toString()), gender, edtTxtSSNo.getText().toString(), edtTxtAddress1.getText().toString(), edtTxtAddress2
									.getText().toString(), edtTxtCity.getText().toString(), edtTxtState.getText().toString(), edtTxtZip.getText().toString(),
									phone, edtTxtEmail.getText().toString(), edtTxtUsername.getText().toString(), Global.getPassword(edtTxtPassword.getText()
											.toString()), Global.getDeviceId(context), "E", autoContact);
						} else {

							Global.alertBox(getString(R.string.alert), getString(R.string.no_internet), context);
						}
					} else {

						Toast.makeText(context, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
					}
				} else {

					// The message ends with the newline from its last failed rule.
					Global.alertBox(getString(R.string.alert), strErrMsg, context);
				}

			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * to check password strength to enter during registration
	 */
	@SuppressLint("DefaultLocale")
	private int passwordStrength(String password) {

		// initialize score variable
		int startIndex = 0;

		// One point each for length of at least 8, mixed case, a digit, a character outside ASCII
		// letters and digits, and length over 12, so the score runs 0 to 5. "Abcdefg1!" (9 chars)
		// earns 4; four more characters make it 13 long and 5.
		int score = 0;
		int minPasswordLength = 8;

		// Return 0 score on short password
		if (password.length() < minPasswordLength) {
			// The empty string also lands here, which is why an empty field shows the too-short
			// state.
			return 0;
		}

		Pattern special = Pattern.compile("[^A-Za-z0-9]");
		Pattern numberTest = Pattern.compile("\\d");
		Pattern nonWordTest = Pattern.compile("\\W");

		Matcher special_match = special.matcher(password);
		Matcher number_match = numberTest.matcher(password);
		Matcher nonWord_match = nonWordTest.matcher(password);

		// Always true after the early return, so every password reaching this point starts at 1.
		if (password.length() >= minPasswordLength) {

			score++;
		}
		// If password contains both lower and uppercase characters, increase
		// strength value.
		if (!password.toLowerCase().equals(password) && !password.toUpperCase().equals(password)) {

			// Mixed case is found by comparing with lower- and upper-cased copies, so any cased
			// letter can earn this point. A password of only digits and symbols equals both copies
			// and gets nothing here.
			score++; // Both upper and lower case
		}

		// find(int) resets the matcher before searching, so calling it again on the next line
		// gives the same answer. nonWord_match is only logged and never scored.
		Log.d("Regex Di", String.valueOf(number_match.find(startIndex)));
		// if password contains any digits, increase its strength value.
		if (number_match.find(startIndex)) {
			score++; // Digits exist
		}

		Log.d("Regex NW", String.valueOf(nonWord_match.find(startIndex)));
		// Check if password also has non-word characters
		if (special_match.find(startIndex)) {
			score++; // Non-word character exist
		}

		// Check if password is longer than 12 characters
		if (password.length() > 12) {
			// Strict comparison: 12 characters earns nothing here, 13 does.
			score++; // Password length is more
		}

		Log.d("Strength", String.valueOf(score));

		return score;
	}


	/**
	 * To pick the date of birth
	 *
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		/**
		 * Points at this fragment, so both the dialog's own date-set callback and the Set button
		 * go through onDateSet.
		 */
		private DatePickerDialog.OnDateSetListener callBack;
		/**
		 * Guards dismiss(), so the dialog stays open until Back, Cancel or an accepted date sets
		 * this to true. It is never set back to false in this class.
		 */
		private boolean allowClose = false;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// A previous choice in strDOB reopens the picker on that date; otherwise it opens on
			// today. The M/D/YYYY text is converted with Global.dateYMD, then Global.toDate.
			if (strDOB != null && !strDOB.equalsIgnoreCase("")) {
				Date date = Global.toDate(Global.dateYMD(strDOB));
				// Date.getYear counts from 1900, and getMonth is zero-based like the dialog's
				// month, so only the year needs adjusting.
				year = date.getYear() + 1900;
				month = date.getMonth();
				day = date.getDate();
			}
			callBack = this;
			final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), callBack, year, month, day) {

				@Override
				public void dismiss() {
					if (allowClose) {
						super.dismiss();
					}
				}

				@Override
				public void onBackPressed() {
					// The flag is set first so the dismiss that Back triggers is not swallowed.
					allowClose = true;
					super.onBackPressed();
				}
			};

			// Clicking this button reads the values straight from the picker widget.
			datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getActivity().getString(R.string.set),

			new DialogInterface.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatePicker datePicker = datePickerDialog.getDatePicker();
					// strDOB is updated before the check, so a rejected future date stays in
					// strDOB and the next open starts on it, while the field keeps its old text.
					onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					Log.d("DOB ENTERED", strDOB);
					Log.d("B DATE TODAY", Global.dateYMD(new Date()));
					// Compares the two Global.dateYMD results as strings, and today counts as
					// valid. A later date shows the birth-date alert and leaves allowClose false,
					// so the dialog remains.
					if (Global.dateYMD(strDOB).compareTo(Global.dateYMD(new Date())) <= 0) {
						allowClose = true;

						edtTxtDOB.setText(strDOB);
					} else {
						Global.alertBox(getString(R.string.alert), getString(R.string.birth_date_validations), getActivity());
					}
				}
			});
			datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Must be set before dismiss, because the overridden dismiss ignores calls
					// while the flag is false.
					allowClose = true;
					dialog.dismiss();
				}
			});

			return datePickerDialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The month is shifted up from the picker's zero-based value, and nothing is
			// zero-padded: year 1990, month 4, day 7 gives "5/7/1990".
			strDOB = (month + 1) + "/" + day + "/" + year;
		}
	}
}
