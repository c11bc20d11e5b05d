/*
 * Shows the user name, an FAQ link, change-password controls and a log-out button, each leading to
 * another screen. The guest flag from newInstance decides whether the name comes from
 * Global.USERNAME or shows as a disabled "Guest" label. The app version from Global decides
 * whether the password and security controls appear. Tapping the name loads MyProfileFragment and
 * tapping FAQ fetches details in the background, both through the host MainActivity's Callback;
 * change password and log out start LoginActivity.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellanor.activities.LoginActivity;
import com.sellanor.activities.MainActivity;
import com.sellanor.asynctask.GetOtherDetailsAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.observers.OtherDetailsAsyncTaskObserver;
import com.sellanor.utils.Callback;

public class SettingsFragment extends Fragment {
	private Context context;
	private View view;
	private TextView txtUserName, txtFAQ, txtChangePassword;
	private Button btnLogOut;
	private static String isGuestKey = "Guest";
	private boolean isGuest;
	private TextView txtSecurityCheck;
	private LinearLayout llChangePassword;
	private Callback callback;

	public static SettingsFragment newInstance(final boolean isGuest) {
		SettingsFragment sFrag = new SettingsFragment();
		Bundle bundle = new Bundle();
		// The flag travels in the arguments bundle, so onCreate can read it back even when the
		// fragment is recreated.
		bundle.putBoolean(isGuestKey, isGuest);
		sFrag.setArguments(bundle);
		return sFrag;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The host must be MainActivity, which serves as the Callback for the profile and FAQ
		// screens. Any other host throws ClassCastException.
		callback = (MainActivity) context;
		isGuest = getArguments().getBoolean(isGuestKey);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.patient_drug_profile_actionbar, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings, null);
		txtUserName = (TextView) view.findViewById(R.id.txtUName);
		txtFAQ = (TextView) view.findViewById(R.id.txtFAQ);
		txtChangePassword = (TextView) view.findViewById(R.id.txtChangePassword);
		btnLogOut = (Button) view.findViewById(R.id.btnLogOut);
		txtSecurityCheck = (TextView) view.findViewById(R.id.txtSecurityTxt);
		llChangePassword = (LinearLayout) view.findViewById(R.id.relChangePassword);
		if (!isGuest)
			txtUserName.setText(Global.USERNAME);
		else {
			txtUserName.setText("Guest");
			// A disabled TextView does not fire its click listener, so a guest cannot open the
			// profile screen from here.
			txtUserName.setEnabled(false);
		}
		// Versions compare as numbers. "1.1" hides the password and security controls, while
		// "1.2", "1.3" or "1.10" shows them.
		if (Global.compareVersions(Global.getmRxVersion(), "1.2") < 0) {
			llChangePassword.setVisibility(View.GONE);
			txtSecurityCheck.setVisibility(View.GONE);
		} else {
			llChangePassword.setVisibility(View.VISIBLE);
			txtSecurityCheck.setVisibility(View.VISIBLE);
		}
		txtFAQ.setText("FAQ");
		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Logging out needs a confirmation. "No" only closes the dialog and leaves the
				// user where they are.
				AlertDialog alertDialog = new AlertDialog.Builder(context)
						// set title and message
						.setTitle(context.getString(R.string.alert))
						.setMessage(R.string.confirm_log_out)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								Intent logOut = new Intent(context, LoginActivity.class);
								// CLEAR_TASK together with NEW_TASK ends the current task, so Back
								// from the login screen cannot return to this activity.
								logOut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(logOut);
							}
						})

						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						})

						.create();
				alertDialog.show();
			}
		});
		txtUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Fragment pfFrag = MyProfileFragment.newInstance();
				callback.loadFragment(pfFrag, true);
			}
		});
		txtFAQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The task and its observer are built before the connectivity check. Without a
				// connection only an alert is shown and the task is not executed. The observer
				// receives the context and the same Callback used for the profile screen.
				GetOtherDetailsAsyncTask task = new GetOtherDetailsAsyncTask(
						new OtherDetailsAsyncTaskObserver(context, callback, false),
						context);
				if (Global.isConnected(context))
					task.execute("F");
				else
					Global.alertBox(getString(R.string.alert),
							getString(R.string.no_internet), context);
			}
		});
		txtChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent securityIntent = new Intent(getActivity(), LoginActivity.class);
				// LoginActivity is reused here with the CHANGE_PASSWORD type as an extra. No task
				// flags are set, so it opens on top of the current task and Back returns here.
				securityIntent.putExtra(LoginActivity.EXTRA_TYPE, ForgotChangePasswordFragment.OPEN_TYPE.CHANGE_PASSWORD);
				startActivity(securityIntent);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Settings");
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		super.onOptionsItemSelected(item);
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
