/*
 * Drives the login screen: on creation it asks the server for its app version, and once the view
 * is built it fetches front-end flags that decide whether the take-dose button shows and how long
 * before the screen closes. Both replies arrive through Observer callbacks that write fields,
 * shared preferences and Global statics, which the login click reads later. A login runs only once
 * a server version has arrived and the bundled version is not older. Guest access jumps straight
 * to MainActivity, and the forgot-password and registration buttons swap other fragments into the
 * same container.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sellanor.activities.MainActivity;
import com.sellanor.asynctask.GetFrontEndParameteresAsyncTask;
import com.sellanor.asynctask.GetVersionInfoAsyncTask;
import com.sellanor.asynctask.LoginOrGetProfilAsyncTask;
import com.sellanor.callbacks.LoginCallback;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.observers.LoginObserver;
import com.sellanor.utils.Callback;

import java.util.Observable;
import java.util.Observer;

public class LoginMainScreenFragment extends Fragment {

	/**
	 * The host activity, captured in onCreate and passed to every async task and alert box on this
	 * screen.
	 */
	private Context context;
	private EditText edtTxtUsrName;
	private EditText edtTxtPwd;
	private Button btnLogin;
	private Button btnRegister, btnForgotPwd;
	private Button btnGuest, btnTakeDose;
	private View view;
	private SharedPreferences prefs;

	private String strUserName;
	private String strPassword = "";
	/**
	 * Stays null until versionInfoObserver gets a usable reply, and the login click treats null as
	 * a connection error.
	 */
	private String strVersion;
	private Observer loginObserver;
	private LoginOrGetProfilAsyncTask loginAsyncTask;
	private GetVersionInfoAsyncTask getVersionInfoAsyncTask;
	private GetFrontEndParameteresAsyncTask getFrontEndParameteresAsyncTask;
	private LoginCallback loginCallback;
	private Callback callback;
	public static final String FRAGMENT_TAG = "fragmentTag";

	// Get current version
	final Observer versionInfoObserver = new Observer() {

		// Stores the server version when the reply is usable and otherwise shows a connection
		// error alert.
		@Override
		public void update(Observable observable, Object data) {
			// A reply whose text is the word null, in any letter case, is handled the same as no
			// reply at all.
			if (data != null && !data.toString().equalsIgnoreCase("null")) {
				strVersion = (String) data;
			} else {
				Global.alertBox(getString(R.string.alert),
						getString(R.string.error_in_connection), context);
			}
		}
	};

	/**
	 * Expects a reply of the form flag,minutes; for example "Y,5" sets TAKE_DOSE_FLAG to Y and
	 * CLOSE_SCREEN_AFTER_MILLIS to 5 * 60 * 1000 = 300000, and saves both to prefs so later runs
	 * keep them.
	 */
	final Observer getFrontEndParameteresObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			if (data != null) {
				try {
					String flagInformation = (String) data;
					String arr[] = flagInformation.split(",");
					String takeDoseFlag = arr[0].trim();
					// Only the flag part is trimmed; a missing second part or a non-number here
					// throws, and the catch leaves Global and prefs as they were.
					int time = Integer.parseInt(arr[1]);

					Global.TAKE_DOSE_FLAG = takeDoseFlag;
					Global.CLOSE_SCREEN_AFTER_MILLIS = time * 60 * 1000;

					SharedPreferences.Editor ed = prefs.edit();
					ed.putString(Global.TAKE_DOSE_FLAG_KEY, takeDoseFlag);
					ed.putLong(Global.CLOSE_SCREEN_AFTER_MILLIS_KEY,
							Global.CLOSE_SCREEN_AFTER_MILLIS);
					ed.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// show take dose button if enabled
			String takeDoseFlag = prefs.getString(Global.TAKE_DOSE_FLAG_KEY, "N");
			// The flag is read back from prefs rather than from the parsed value, so with a null
			// or unparsable reply the value saved by an earlier run decides, defaulting to N; the
			// button is only ever made visible here, never hidden.
			if (takeDoseFlag.equalsIgnoreCase("Y")) {
				btnTakeDose.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Returns a new fragment with no arguments; text is not used.
	 */
	public static LoginMainScreenFragment newInstance(String text) {
		return new LoginMainScreenFragment();
	}

	public LoginMainScreenFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		// Global.SHARED_PREF_KEY holds the front-end flags read and written by this screen.
		prefs = context.getSharedPreferences(Global.SHARED_PREF_KEY, Context.MODE_PRIVATE);

		// Started in onCreate, before the view exists, so strVersion may still be null when the
		// user taps login.
		getVersionInfoAsyncTask = new GetVersionInfoAsyncTask(
				versionInfoObserver, context);
		getVersionInfoAsyncTask.execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.login, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.login_main_screen, null);

		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		edtTxtUsrName = (EditText) view.findViewById(R.id.edtTxtUsrName);
		btnRegister = (Button) view.findViewById(R.id.btnRegister);
		edtTxtUsrName.clearFocus();
		edtTxtPwd = (EditText) view.findViewById(R.id.edtTxtPwd);

		edtTxtPwd.clearFocus();
		btnForgotPwd = (Button) view.findViewById(R.id.btnForgotPwd);
		btnGuest = (Button) view.findViewById(R.id.btnGuest);
		btnTakeDose = (Button) view.findViewById(R.id.btnTakeDose);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				"Login");
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(false);

		// Sets Global.USERNAME to Guest and starts MainActivity with NEW_TASK and CLEAR_TASK,
		// which wipes the current task so back does not return to this login screen.
		btnGuest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Global.USERNAME = "Guest";
				intent.putExtra("isGuestAccount", true);
				startActivity(intent);

			}
		});

		btnForgotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Fragment forgotPwdFragment = ForgotChangePasswordFragment
						.newInstance(ForgotChangePasswordFragment.OPEN_TYPE.FORGOT_PASSWORD);
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// addToBackStack lets the back button bring this login screen back; registration
				// below follows the same pattern.
				transaction.replace(R.id.loginMainLayout, forgotPwdFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Launch Registration Fragment
				Fragment registrationFragment = RegistrationFragment
						.newInstance();
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.loginMainLayout, registrationFragment);
				transaction.addToBackStack(null);
				transaction.commit();

			}
		});

		btnTakeDose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// loginCallback is the host activity, cast in onAttach(Context), and it decides
				// what the dose scan does.
				loginCallback.onDoseScanClicked();

			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Global.USERNAME and PASSWORD are set before any check, so they hold whatever was
				// typed even when the login is refused.
				strUserName = edtTxtUsrName.getText().toString();
				strPassword = edtTxtPwd.getText().toString();
				Global.USERNAME = strUserName;
				Global.PASSWORD = strPassword;
				// A new task is built on each tap because an AsyncTask instance can be executed
				// only once.
				loginObserver = new LoginObserver(LoginMainScreenFragment.this);
				loginAsyncTask = new LoginOrGetProfilAsyncTask(loginObserver,
						context, false);

				if (!strUserName.equals("") && !strPassword.equals("")) {
					String clientAppCurrentVersion = getActivity().getString(
							R.string.app_version);

					// Login goes ahead when the bundled app_version equals or is later than the
					// server version, compared as numbers. A later server version shows the
					// download prompt instead, and no server version yet a connection error.
					if (strVersion == null) {
						Global.alertBox(getString(R.string.alert),
								getString(R.string.error_in_connection), context);
					} else if (!clientAppCurrentVersion.isEmpty()
							&& Global.compareVersions(clientAppCurrentVersion, strVersion) == 0
							|| (Global.compareVersions(clientAppCurrentVersion, strVersion) > 0)) {

						// This checks the server version, not the bundled one, and must run before
						// execute for the flag to take effect.
						if (Global.compareVersions(strVersion, "1.2") < 0) {
							// versions below 1.2 use the old login
							loginAsyncTask.setisoldlogin(true);
						}
						// The password goes through Global.getPassword and the device id is sent
						// along; the reply goes to LoginObserver, which holds this fragment.
						loginAsyncTask.execute(strUserName,
								Global.getPassword(strPassword),
								Global.getDeviceId(context));
					} else if (Global.compareVersions(clientAppCurrentVersion, strVersion) < 0) {
						Global.alertBox(
								getString(R.string.alert),
								getActivity().getString(
										R.string.download_new_app_version),
								context);
					}
				} else {
					Global.alertBox(getString(R.string.alert),
							getString(R.string.empty_uname_pwd), context);
				}

			}
		});
		// Started in every onCreateView, so the flags are fetched again each time the view is
		// rebuilt, such as when the screen returns from the back stack.
		getFrontEndParameteresAsyncTask = new GetFrontEndParameteresAsyncTask(
				getFrontEndParameteresObserver, context);
		getFrontEndParameteresAsyncTask.execute();
		return view;

	}

	/**
	 * Replaces the login container with the given fragment under the tag ScanDose without adding
	 * to the back stack, so back does not return here.
	 */
	private void loadFragment(Fragment fragment) {
		// create a FragmentManager
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// create a FragmentTransaction to begin the transaction and replace the
		// Fragment
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.loginMainLayout, fragment, "ScanDose");
		fragmentTransaction.commit(); // save the changes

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
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		menuItem.getItemId();
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * The host activity must implement LoginCallback, or this cast throws ClassCastException when
	 * the fragment attaches.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		loginCallback = (LoginCallback) getActivity();

	}
}
