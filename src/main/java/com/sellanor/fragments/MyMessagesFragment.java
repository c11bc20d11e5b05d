/*
 * Lets a patient or guest send a note along with a phone number, an email and a preferred contact
 * method. newInstance stores the guest flag in the arguments, onCreate reads it back, and
 * onCreateView pre-fills the fields from the PatientInfoModel singleton for non-guests and wires
 * the send button. Sending checks the phone, then the email format, then connectivity before
 * running SendMessageAsyncTask. Its observer clears the form on a non-null reply or shows a
 * connection error.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.sellanor.asynctask.SendMessageAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.mrx.R;
import com.sellanor.observers.PhoneNoTextWatcher;

import java.util.Observable;
import java.util.Observer;

public class MyMessagesFragment extends Fragment {
	private static final String isGuestKey = "isGuest";
	private boolean isGuest;

	private Context context;
	private View view;
	private EditText edtTxtEmail;
	private EditText edtTxtNote;
	private EditText edtTxtPhnNo;
	private Button btnSendMessage;
	private CheckBox chkEmail, chkPhone;
	public static final String FRAGMENT_TAG = "fragmentTag";
	

	/**
	 * Keeping isGuest in the arguments Bundle lets the framework restore it when the fragment is
	 * recreated; onCreate reads it back, so a fragment built without newInstance would have null
	 * arguments there.
	 */
	public static MyMessagesFragment newInstance(boolean isGuest) {
		MyMessagesFragment fragment = new MyMessagesFragment();
		Bundle args = new Bundle();
		args.putBoolean(isGuestKey, isGuest);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getActivity();
		isGuest = getArguments().getBoolean(isGuestKey);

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

		view = inflater.inflate(R.layout.send_message_layout, null);
		edtTxtEmail = (EditText) view.findViewById(R.id.edtTxtEmail);
		edtTxtNote = (EditText) view.findViewById(R.id.edtTxtNote);
		edtTxtPhnNo = (EditText) view.findViewById(R.id.edtTxtPhoneNo);
		btnSendMessage = (Button) view.findViewById(R.id.btnLogOut);
		chkEmail = (CheckBox) view.findViewById(R.id.chkEmail);
		chkPhone = (CheckBox) view.findViewById(R.id.chkPhone);

		
		// Attached before the pre-fill below, so the stored phone number also passes through the
		// watcher.
		edtTxtPhnNo.addTextChangedListener(new PhoneNoTextWatcher(edtTxtPhnNo));
		

		if (!isGuest) {
			edtTxtEmail.setText(PatientInfoModel.getInstance().getRxEmail());
			edtTxtPhnNo.setText(PatientInfoModel.getInstance()
					.getRxHomephone_no());

			// E checks the email box and P the phone box; any other value leaves both boxes
			// unchecked.
			if (PatientInfoModel.getInstance().getRxcommunication_method()
					.equalsIgnoreCase("E")) {
				chkEmail.setChecked(true);
			} else if (PatientInfoModel.getInstance()
					.getRxcommunication_method().equalsIgnoreCase("P")) {
				chkPhone.setChecked(true);
			}
			
		} 

		
		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMessageAsyncTask asyncTask = null;

				asyncTask = new SendMessageAsyncTask(new Observer() {

					@Override
					public void update(Observable observable, Object data) {
						// A reply that comes after the screen was left is dropped.
						if (!isAdded())
							return;
						// Any non-null reply counts as sent; the fields and both boxes are cleared
						// before the confirmation shows.
						if (data != null) {
							String message = getActivity().getString(
									R.string.msg_sent);

							// empty edittext
							edtTxtEmail.setText("");
							edtTxtNote.setText("");
							edtTxtPhnNo.setText("");
							// empty checkboxes
							chkEmail.setChecked(false);
							chkPhone.setChecked(false);

							Global.alertBox(context.getString(R.string.alert),
									message, context);
						} else {
							Global.alertBox(getString(R.string.alert),
									getString(R.string.connection_error),
									context);
						}
					}
				}, context);
				// Guests send the name Guest and an empty rx id, while signed-in users send
				// Global.USERNAME and the patient id from the model.
				String strRxId="";
				String strUserName = "Guest";
				if (!isGuest) {
					strUserName = Global.USERNAME;
					strRxId = PatientInfoModel.getInstance().getRxPatientId()
							.toString();
				} 
					
				String strDeviceId = Global.getDeviceId(context);
				String strphnNo = edtTxtPhnNo.getText().toString();
				String strUsrEmail = edtTxtEmail.getText().toString();
				String strNote = edtTxtNote.getText().toString();

				// Validation order: an empty phone number is reported first, then an invalid
				// email, then no network; the note may be left empty.
				if (strphnNo.isEmpty()) {
					Global.alertBox(getString(R.string.alert), getActivity()
							.getString(R.string.emptyPhoneNo), getActivity());
					edtTxtPhnNo.requestFocus();

				} else {
					// The contact method defaults to P, so with neither box checked the message
					// still asks for phone.
					String strComunication = "P";
					if (chkEmail.isChecked())
						strComunication = "E";

					if ((android.util.Patterns.EMAIL_ADDRESS.matcher(edtTxtEmail.getText().toString())
							.matches() && edtTxtEmail
							.getText().toString().length() > 0)) {
						if (Global.isConnected(context)) {
							// The seven values go in this fixed order: user, rx id, device id,
							// method, phone, email, note.
							asyncTask.execute(strUserName, strRxId, strDeviceId,
									strComunication, strphnNo, strUsrEmail,
									strNote);
						} else {
							Global.alertBox(getString(R.string.alert),
									getString(R.string.no_internet), context);
						}
					} else {
						Global.alertBox(getString(R.string.alert), getActivity()
								.getString(R.string.invalidEmail),
								getActivity());
					}

				}

			}
		});

		// Checking one box unchecks the other, and the false event this fires on the other box
		// does nothing, so the two listeners do not loop; both boxes can still be left unchecked.
		chkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean checkedVal) {
				if (checkedVal)
					chkPhone.setChecked(false);

			}
		});

		chkPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean checkedVal) {
				if (checkedVal)
					chkEmail.setChecked(false);

			}
		});

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The title and up button are set on every resume, so they come back after a fragment pushed
	 * over this one is popped.
	 */
	@Override
	public void onResume() {

		super.onResume();

		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				"Send Message");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		menuItem.getItemId();
		return super.onOptionsItemSelected(menuItem);
	}

}
