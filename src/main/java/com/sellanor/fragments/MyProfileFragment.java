/*
 * Shows the signed-in patient's profile from the PatientInfoModel singleton and switches between
 * read-only and edit mode through one action bar item. The first tap unlocks the address, contact
 * and picture controls. The next tap copies the fields back into the singleton and sends them with
 * UpdateInfoAsyncTask. After a "0" reply the screen returns to read-only and the picture is sent
 * with SavePatientImageAsyncTask. Only after that reply is the profile reloaded with
 * LoginOrGetProfilAsyncTask, whose "0" reply pops the back stack. The isReadOnly flag and the
 * stored menu reference are the state that ties these steps together.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.sellanor.activities.MainActivity;
import com.sellanor.asynctask.LoginOrGetProfilAsyncTask;
import com.sellanor.asynctask.SavePatientImageAsyncTask;
import com.sellanor.asynctask.UpdateInfoAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.mrx.R;
import com.sellanor.observers.PhoneNoTextWatcher;
import com.sellanor.utils.Callback;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.ByteArrayOutputStream;
import java.util.Observable;
import java.util.Observer;

public class MyProfileFragment extends Fragment {

	private EditText edtTxtAddress1;
	private EditText edtTxtAddress2;
	private EditText edtTxtCity;
	private EditText edtTxtDOB;
	private EditText edtTxtEmail;
	private EditText edtTxtFirstName;
	private EditText edtTxtLastName;
	private EditText edtTxtMobile;
	private EditText edtTxtPhone;
	private EditText edtTxtState;
	private EditText edtTxtZip;
	private RadioButton rbMale;
	private RadioButton rbFemale;
	private RadioButton rbOther;
	private RadioButton rbEmail;
	private RadioButton rbPhone;
	private RadioButton rbSMS;
	private SegmentedGroup srgGender;
	private SegmentedGroup srgPreferredContactMode;
	/**
	 * Request code for the gallery pick. The pick is started on the activity, so its result goes
	 * to the hosting activity's onActivityResult, not to this fragment's.
	 */
	private static final int RESULT_LOAD_IMAGE = 1;
	private View view;
	/**
	 * True while values are only shown and false while they are being edited. It decides whether
	 * the menu item unlocks the fields or saves them.
	 */
	private boolean isReadOnly;
	private PatientInfoModel patientInfoModel;
	private Context context;
	private Callback callback;
	/**
	 * Kept from onCreateOptionsMenu so item 0 can be switched between Edit and Save. A tap before
	 * the menu is created would find it null.
	 */
	private Menu menu;
	private ImageView imgPatientPicture;

	public static MyProfileFragment newInstance() {
		return new MyProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The host must be MainActivity; any other activity makes this cast throw.
		callback = ((MainActivity) getActivity());
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.my_profile_action_bar, menu);
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.my_profile, null);

		// capturing all controls of view
		edtTxtAddress1 = (EditText) view.findViewById(R.id.edtTxtAddress1);
		edtTxtAddress2 = (EditText) view.findViewById(R.id.edtTxtAddress2);
		edtTxtCity = (EditText) view.findViewById(R.id.edtTxtCity);
		edtTxtDOB = (EditText) view.findViewById(R.id.edtTxtDOB);
		edtTxtEmail = (EditText) view.findViewById(R.id.edtTxtEmail);
		edtTxtFirstName = (EditText) view.findViewById(R.id.edtTxtFirstName);
		edtTxtLastName = (EditText) view.findViewById(R.id.edtTxtLastName);
		srgGender = (SegmentedGroup) view.findViewById(R.id.srgGender);
		srgPreferredContactMode = (SegmentedGroup) view
				.findViewById(R.id.srgPreferredContactMode);
		edtTxtPhone = (EditText) view.findViewById(R.id.edtTxtPhoneNo);
		edtTxtMobile = (EditText) view.findViewById(R.id.edtTxtMobileNo);
		edtTxtState = (EditText) view.findViewById(R.id.edtTxtState);
		edtTxtZip = (EditText) view.findViewById(R.id.edtTxtZip);
		rbMale = (RadioButton) view.findViewById(R.id.btnMale);
		rbFemale = (RadioButton) view.findViewById(R.id.btnFemale);
		rbOther = (RadioButton) view.findViewById(R.id.btnOther);
		rbEmail = (RadioButton) view.findViewById(R.id.btnEmail);
		rbPhone = (RadioButton) view.findViewById(R.id.btnPhone);
		rbSMS = (RadioButton) view.findViewById(R.id.btnSMS);
		imgPatientPicture = (ImageView) view
				.findViewById(R.id.imgPatientPicture);
		// Starts in read-only mode, so the first tap on the menu item opens edit mode.
		isReadOnly = true;
		loadInfo();
		return view;
	}

	/*===================== Method to load data =========================*/
	void loadInfo() {
		// The singleton is read again on every call. Each field is filled and then disabled, so
		// the view starts locked.
		patientInfoModel = PatientInfoModel.getInstance();

		// A null or empty photo value shows the placeholder. Any other value is turned into a
		// bitmap by Global.toBitmap.
		if (TextUtils.isEmpty(patientInfoModel.getRxPhotoPath())) {

			imgPatientPicture.setImageResource(R.drawable.no_img);
		} else {
			imgPatientPicture.setImageBitmap(Global
					.toBitmap(patientInfoModel.getRxPhotoPath()));
		}

		edtTxtAddress1.setText(patientInfoModel.getRxAddress1());
		edtTxtAddress1.setEnabled(false);

		edtTxtAddress2.setText("");
		edtTxtAddress2.setText(patientInfoModel.getRxAddress2());
		edtTxtAddress2.setEnabled(false);

		edtTxtCity.setText(patientInfoModel.getRxCity());
		edtTxtCity.setEnabled(false);

		// The birth date must be non-null, because toString is called on it directly.
		edtTxtDOB.setText(Global.dateMDY(patientInfoModel.getRxBdate()
				.toString()));
		edtTxtDOB.setEnabled(false);

		edtTxtEmail.setText("");
		edtTxtEmail.setText(patientInfoModel.getRxEmail());
		edtTxtEmail.setEnabled(false);

		edtTxtFirstName.setText(patientInfoModel.getRxFirstName());
		edtTxtFirstName.setEnabled(false);

		edtTxtLastName.setText(patientInfoModel.getRxLastName());
		edtTxtLastName.setEnabled(false);

		edtTxtMobile.setText("");
		edtTxtMobile.setText(patientInfoModel.getRxMobileNo());
		edtTxtMobile.setEnabled(false);

		edtTxtPhone.setText("");
		// A 13-character home number is cut to its first 12 characters (indices 0 to 11). Any
		// other length is shown unchanged. A null number would throw here.
		if (patientInfoModel.getRxHomephone_no().length() == 13)
			edtTxtPhone
					.setText(patientInfoModel.getRxHomephone_no().substring(0,
							12));
		else
			edtTxtPhone.setText(patientInfoModel.getRxHomephone_no());
		edtTxtPhone.setEnabled(false);

		edtTxtState.setText(patientInfoModel.getRxState());
		edtTxtState.setEnabled(false);

		edtTxtZip.setText(patientInfoModel.getRxZip());
		edtTxtZip.setEnabled(false);

		// The watchers are added after the values are set, so the loaded text is not passed
		// through them. The setText calls in edit mode are.
		edtTxtPhone.addTextChangedListener(new PhoneNoTextWatcher(edtTxtPhone));

		edtTxtMobile
				.addTextChangedListener(new PhoneNoTextWatcher(edtTxtMobile));

		// "F" or "M" in either case picks that button. Any other code, such as "O", checks Other.
		// A null gender throws.
		if (patientInfoModel.getRxGender().equalsIgnoreCase("F"))
			srgGender.check(rbFemale.getId());
		else if (patientInfoModel.getRxGender().equalsIgnoreCase("M"))
			srgGender.check(rbMale.getId());
		else
			srgGender.check(rbOther.getId());

		// "P" selects Phone and "S" selects SMS. Every other code falls back to Email.
		if (patientInfoModel.getRxcommunication_method()
				.equalsIgnoreCase("P")) {
			srgPreferredContactMode.check(rbPhone.getId());
		} else if (patientInfoModel.getRxcommunication_method()
				.equalsIgnoreCase("S")) {
			srgPreferredContactMode.check(rbSMS.getId());
		} else {
			srgPreferredContactMode.check(rbEmail.getId());
		}
		// All six buttons are locked here. Edit mode unlocks only the contact-mode buttons, so
		// gender can never be changed on this screen.
		rbEmail.setEnabled(false);
		rbFemale.setEnabled(false);
		rbMale.setEnabled(false);
		rbOther.setEnabled(false);
		rbPhone.setEnabled(false);
		rbSMS.setEnabled(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The title and up arrow are set again on every resume, because other screens share the
		// same action bar.
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				"My Profile");

	}

	/*====Method to handle when My settings menu item is click====*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the editSettings item is handled. Any other item goes straight to the superclass.
		if (item.getItemId() == R.id.editSettings) {

			// Read-only branch: enters edit mode.
			if (isReadOnly) {

				// First name, last name and birth date are only recolored; they stay disabled in
				// edit mode.
				edtTxtFirstName.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				edtTxtLastName.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				edtTxtDOB.setTextColor(getResources().getColor(
						android.R.color.darker_gray));

				// Fields are refilled from the model loaded in loadInfo before being unlocked.
				edtTxtAddress1.setText(patientInfoModel.getRxAddress1());
				edtTxtAddress1.setEnabled(true);
				edtTxtAddress1.requestFocus();

				edtTxtAddress2.setText(patientInfoModel.getRxAddress2());
				edtTxtAddress2.setEnabled(true);

				edtTxtCity.setText(patientInfoModel.getRxCity());
				edtTxtCity.setEnabled(true);

				edtTxtEmail.setText(patientInfoModel.getRxEmail());
				edtTxtEmail.setEnabled(true);

				// The same 13-to-12 character trim as in loadInfo.
				if (patientInfoModel.getRxHomephone_no().length() == 13) {
					edtTxtPhone.setText(patientInfoModel.getRxHomephone_no()
							.substring(0, 12));
				} else {
					edtTxtPhone.setText(patientInfoModel.getRxHomephone_no());
				}
				edtTxtPhone.setEnabled(true);

				edtTxtState.setText(patientInfoModel.getRxState());
				edtTxtState.setEnabled(true);

				edtTxtZip.setText(patientInfoModel.getRxZip());
				edtTxtZip.setEnabled(true);

				edtTxtMobile.setText(patientInfoModel.getRxMobileNo());
				edtTxtMobile.setEnabled(true);

				// Item 0 is taken to be the edit item from my_profile_action_bar.
				menu.getItem(0).setTitle("Save");
				menu.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.ic_action_save));
				// From here the next tap on the item runs the save branch.
				isReadOnly = false;
				rbEmail.setEnabled(true);
				rbPhone.setEnabled(true);
				rbSMS.setEnabled(true);

				// The picture only becomes tappable in edit mode. The save branch removes this
				// listener again.
				imgPatientPicture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						getActivity().startActivityForResult(i,
								RESULT_LOAD_IMAGE);
					}
				});

			} else {

				// Save branch: stops picture picking before anything is sent.
				imgPatientPicture.setOnClickListener(null);

				edtTxtFirstName.setTextColor(getResources().getColor(
						R.color.gray));
				edtTxtLastName.setTextColor(getResources().getColor(
						R.color.gray));
				edtTxtDOB.setTextColor(getResources().getColor(R.color.gray));

				// With no gender button checked the value becomes "O".
				String gender;
				if (rbMale.isChecked()) {
					gender = "M";
				} else if (rbFemale.isChecked()) {
					gender = "F";
				} else {
					gender = "O";
				}

				// With no contact button checked the value becomes "P", not the Email default that
				// loadInfo uses.
				String communication_method;
				if (rbEmail.isChecked()) {
					communication_method = "E";
				} else if (rbSMS.isChecked()) {
					communication_method = "S";
				} else {
					communication_method = "P";
				}

				// This local shadows the field. Values go into whatever getInstance returns now,
				// and setInstance stores that object back.
				PatientInfoModel patientInfoModel = PatientInfoModel
						.getInstance();
				// Names are read from disabled fields, so they carry the loaded values unchanged.
				patientInfoModel.setRxAddress1(edtTxtAddress1.getText()
						.toString());
				patientInfoModel.setRxAddress2(edtTxtAddress2.getText()
						.toString());
				patientInfoModel.setRxCity(edtTxtCity.getText().toString());
				patientInfoModel.setRxEmail(edtTxtEmail.getText().toString());
				patientInfoModel.setRxFirstName(edtTxtFirstName.getText()
						.toString());
				patientInfoModel.setRxLastName(edtTxtLastName.getText()
						.toString());
				patientInfoModel.setRxHomephone_no(edtTxtPhone.getText()
						.toString());
				patientInfoModel.setRxState(edtTxtState.getText().toString());
				patientInfoModel.setRxZip(edtTxtZip.getText().toString());
				patientInfoModel.setRxMobileNo(edtTxtMobile.getText()
						.toString());

				patientInfoModel.setRxGender(gender);
				patientInfoModel
						.setRxcommunication_method(communication_method);

				PatientInfoModel.setInstance(patientInfoModel);

				// ===== AsyncTask to update information to server =======
				UpdateInfoAsyncTask updateInfoAsyncTask = new UpdateInfoAsyncTask(
						new Observer() {

							@Override
							public void update(Observable observable, Object data) {
								// A reply that comes after the screen was left is dropped.
								if (!isAdded())
									return;

								// Only the exact reply "0", in any case, counts as success.
								String response = (String) data;
								if (response != null
										&& response.equalsIgnoreCase("0")) {
									String msg = getActivity()
											.getString(
													R.string.profile_successfully_updated);
									// Only a successful save returns the screen to read-only mode.
									// On any failure isReadOnly stays false, so the next tap saves
									// again.
									menu.getItem(0).setTitle("Edit");
									menu.getItem(0)
											.setIcon(
													getResources()
															.getDrawable(
																	R.drawable.ic_action_edit));
									Global.alertBox(
											context.getString(R.string.alert),
											msg, context);
									isReadOnly = true;

									// ===== AsyncTask to reload the profile,
									// run once the picture has been saved
									// =======
									final LoginOrGetProfilAsyncTask loginOrGetProfilAsyncTask = new LoginOrGetProfilAsyncTask(
											new Observer() {

												@Override
												public void update(
														Observable observable,
														Object data) {
													// A "0" reply pops the back stack, which leaves this
													// screen. Any other reply or a null reply only shows
													// an alert. Once the screen was left, nothing is done.
													if (!isAdded())
														return;
													if (data != null) {
														String response = (String) data;
														if (response
																.equalsIgnoreCase("0")) {
															getActivity().getSupportFragmentManager()
																	.popBackStack();
														} else {// if response
																// is failure
															Global.alertBox(
																	getString(R.string.alert),
																	getActivity()
																			.getString(
																					R.string.failed_updated_details),
																	context);
														}
													} else {// if on internet
															// error
														Global.alertBox(
																getString(R.string.alert),
																getString(R.string.error_in_connection),
																context);
													}
												}
											}, context, true);

									// Receives the JPEG bytes of the current picture.
									ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

									// The uploaded picture is taken from what the ImageView
									// renders, not from a file. It is compressed as JPEG at
									// quality 95 and Base64-encoded with DEFAULT flags, which adds
									// line breaks. The no-image placeholder is sent as no picture.
									imgPatientPicture
											.setDrawingCacheEnabled(true);
									// The drawing cache is built before Global.getBitmapFromView
									// reads the view.
									imgPatientPicture.buildDrawingCache();
									Bitmap bitmap = Global.getBitmapFromView(imgPatientPicture);

									if (bitmap != null) {
										bitmap.compress(
												Bitmap.CompressFormat.JPEG, 95,
												byteArrayOutputStream);
										byte[] byteArray = byteArrayOutputStream
												.toByteArray();
										// The placeholder is recognized by comparing drawable
										// constant states. If it still shows, an empty string is
										// sent even though the JPEG bytes were produced.
										String rXPhoto = imgPatientPicture.getDrawable().getConstantState() == getResources()
												.getDrawable(R.drawable.no_img).getConstantState() ? "" : Base64.encodeToString(
												byteArray, Base64.DEFAULT);

										// Arguments are the encoded photo, then the patient id
										// taken from the current singleton.
										new SavePatientImageAsyncTask(
												new Observer() {

													@Override
													public void update(
															Observable observable,
															Object data) {
														// The reload starts on every reply, success or
														// failure, and before the isAdded check. So it runs
														// even after the screen was left.
														loginOrGetProfilAsyncTask
																.execute(new String[] { (PatientInfoModel
																		.getInstance())
																		.getRxPatientId() });
														if (!isAdded())
															return;

														// A "0" reply needs no action here; the reload
														// already handles navigation.
														if (data != null
																&& data.toString()
																		.equalsIgnoreCase(
																				"0")) {// if
																	// successfully
																	// inserted
													} else {// if failed to
														// update
														Global.alertBox(
																getString(R.string.alert),
																getString(R.string.failed_update_profile_pic),
																context);
													}

													}
												}, context)
												.execute(
														new String[] {
																rXPhoto,
																(PatientInfoModel
																		.getInstance())
																		.getRxPatientId() });
									} else {// if error occurred in loading
											// bitmap from img resource
										Global.alertBox(
												getString(R.string.alert),
												getActivity()
														.getString(
																R.string.failed_load_photo),
												context);
									}

								} else if (response != null) {
									// Any other non-null reply is shown to the user as the alert
									// text itself.
									Global.alertBox(
											context.getString(R.string.alert),
											response, context);
								} else {
									// A null reply is treated as a connection error.
									Global.alertBox(
											getString(R.string.alert),
											getString(R.string.error_in_connection),
											context);
								}
							}
						}, context);

				// When offline, the singleton has already been updated and isReadOnly stays false,
				// so the screen remains in edit mode and the next tap tries again.
				if (Global.isConnected(context))
					updateInfoAsyncTask
							.execute(new String[] {
									Global.USERNAME,
									Global.getPassword(Global.PASSWORD),
									patientInfoModel.getRxBdate(),
									Global.getDeviceId(context),
									patientInfoModel.getRxAddress1(),
									patientInfoModel.getRxAddress2(),
									patientInfoModel.getRxCity(),
									patientInfoModel.getRxState(),
									patientInfoModel.getRxZip(),
									patientInfoModel.getRxHomephone_no()
											.replace("-", ""),
									patientInfoModel.getRxEmail(),
									patientInfoModel.getRxLanguage(),
									patientInfoModel
											.getRxcommunication_method(),
									patientInfoModel.getRxMobileNo().replace(
											"-", "") });
				else
					Global.alertBox(getString(R.string.alert),
							getString(R.string.no_internet), context);
			}
		}
		// The tap is not consumed here; the superclass result is returned.
		return super.onOptionsItemSelected(item);
	}
}
