/*
 * Collects a pharmacy ID and runs a chain of background requests that ends by opening
 * LoginActivity: an access-token request, then a client-details lookup that yields the store URL,
 * then a front-end parameter fetch. Each step builds an async task with an Observer. The
 * observer's update either reports a problem through Global.alertBox, which ends the chain, or
 * saves results to static Global fields and to the preferences opened in onCreate and then starts
 * the next step. The submit button and the keyboard's Go action both enter the chain through
 * getClientAccessToken.
 */
package com.sellanor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellanor.asynctask.GetAuthTokenAsyncTask;
import com.sellanor.asynctask.GetClientDataAsyncTask;
import com.sellanor.asynctask.GetFrontEndParameteresAsyncTask;
import com.sellanor.asynctask.GetStoreUrlAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.DmClientAuth;
import com.sellanor.modelclasses.DmClientResponse;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

public class StartUpPage extends Activity {
	private Context context;
	private EditText edtTxtPharmacyId;

	private Button btnSubmit;
	private String strPharmacyId;
	private Observer storeURLObserver;
	private GetStoreUrlAsyncTask getStoreUrlAsyncTask;
	private GetFrontEndParameteresAsyncTask getFrontEndParameteresAsyncTask;
	/**
	 * Opened in onCreate under Global.SHARED_PREF_KEY; the observers commit the token, store URL
	 * and front-end parameters into it.
	 */
	private SharedPreferences prefs;
	private Button btnScanDose;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_page);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		edtTxtPharmacyId = (EditText) findViewById(R.id.edtTxtPharmacyId);

		prefs = getSharedPreferences(Global.SHARED_PREF_KEY, MODE_PRIVATE);

		edtTxtPharmacyId.clearFocus();
		this.context = StartUpPage.this;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are set again on every resume, and each setter replaces the previous listener,
		// so returning to this screen does not stack handlers.
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				strPharmacyId = edtTxtPharmacyId.getText().toString();
				getClientAccessToken(strPharmacyId);
 			}
		});

		edtTxtPharmacyId
				.setOnEditorActionListener(new OnMyEditorActionListener());
	}

	/**
	 * Routes the keyboard's Go action to the submit button; returning true marks it handled, while
	 * false leaves any other action to default handling.
	 */
	private class OnMyEditorActionListener implements
			TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				btnSubmit.performClick();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Resolves the store URL through GetStoreUrlAsyncTask and then calls getFrontEndParameter. Its
	 * blank check and the task input use the field strPharmacyId, set by the submit click, not the
	 * pharmacyId parameter.
	 */
	private void getUrlFromPharmacyId(String pharmacyId) {
		storeURLObserver = new Observer() {

			@Override
			public void update(Observable arg0, Object arg1) {
				if (arg1 == null) {
					Global.alertBox(getString(R.string.alert),
							getString(R.string.connection_error), context);
				} else {
					String strReturnedURL = (String) arg1;
					if (strReturnedURL != "") {
						Global.STORE_URL = strReturnedURL;

						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(Global.STORE_URL_KEY, strReturnedURL);
						editor.commit();

						getFrontEndParameter();

					} else {
						Global.alertBox(getString(R.string.alert),
								getString(R.string.invalid_pharmacy_id),
								context);
					}
				}
			}
		};
		getStoreUrlAsyncTask = new GetStoreUrlAsyncTask(storeURLObserver,
				context);
		if (strPharmacyId.equals("")) {
			Global.alertBox(getString(R.string.alert),
					getString(R.string.blank_pharmacy_id), context);
		} else if (Global.isConnected(context)) {
			getStoreUrlAsyncTask.execute(new String[] { strPharmacyId });
		} else {
			Global.alertBox(getString(R.string.alert),
					context.getResources().getString(R.string.no_internet),
					context);
		}
	}

	/**
	 * First step of the chain. The pharmacy ID is not sent with the token request; it is captured
	 * so the observer can pass it to getClientDetails once the token is stored. A blank ID or
	 * failed connectivity check stops here with an alert.
	 */
	private void getClientAccessToken(final String pStrPharmacyId) {
		Observer authTokenObserver = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				DmClientAuth dmClientAuth = (DmClientAuth) data;

				// A null result is reported as a connection error; a non-empty error field is
				// reported as an invalid pharmacy ID.
				if (dmClientAuth != null) {
					if (!TextUtils.isEmpty(dmClientAuth.getError())) {
						Global.alertBox(getString(R.string.alert),
								getString(R.string.invalid_pharmacy_id),
								context);
					} else {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("access_token",
								dmClientAuth.getAccessToken());
						editor.putString("token_type",
								dmClientAuth.getTokenType());
						editor.putLong("token_lifespan",
								dmClientAuth.getExpiresIn());

						editor.commit();
						getClientDetails(pStrPharmacyId);
					}
				} else {
					Global.alertBox(getString(R.string.alert),
							getString(R.string.connection_error), context);
				}

			}
		};

		GetAuthTokenAsyncTask getAuthTokenTask = new GetAuthTokenAsyncTask(
				authTokenObserver, context);

		if (TextUtils.isEmpty(pStrPharmacyId)) {
			Global.alertBox(getString(R.string.alert),
					getString(R.string.blank_pharmacy_id), context);
		} else if (Global.isConnected(context)) {
			getAuthTokenTask.execute("YOUR_CLIENT_ID", "client_credentials",
					"YOUR_CLIENT_SECRET", "");
		} else {
			Global.alertBox(getString(R.string.alert),
					context.getResources().getString(R.string.no_internet),
					context);
		}
	}

	/**
	 * Second step. An error code equal to "-1", ignoring case, is reported as an invalid ID; any
	 * other code, including none, falls through to reading the URL.
	 */
	private void getClientDetails(String pharmacyId) {
		Observer clientDetailsObserver = new Observer() {

			@Override
			public void update(Observable arg0, Object data) {
				DmClientResponse dmClientResponse = (DmClientResponse) data;

				if (dmClientResponse != null) {
					if (!TextUtils.isEmpty(dmClientResponse.getErrorCode())
							&& dmClientResponse.getErrorCode()
									.equalsIgnoreCase("-1")) {
						Global.alertBox(getString(R.string.alert),
								getString(R.string.invalid_pharmacy_id),
								context);
					} else {
						// The returned URL becomes both STORE_URL and DOSE_URL, but only the store
						// URL is persisted; a null or empty URL counts as an invalid ID.
						String strReturnedURL = dmClientResponse.getMrxUrls();

						if (!TextUtils.isEmpty(strReturnedURL)) {
							Global.STORE_URL = strReturnedURL;
							Global.DOSE_URL = strReturnedURL;

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(Global.STORE_URL_KEY, strReturnedURL);
							editor.commit();

							getFrontEndParameter();

						} else {
							Global.alertBox(getString(R.string.alert),
									getString(R.string.invalid_pharmacy_id),
									context);
						}

					}
				} else {
					Global.alertBox(getString(R.string.alert),
							getString(R.string.connection_error), context);
				}

			}
		};

		GetClientDataAsyncTask clientDataTask = new GetClientDataAsyncTask(
				clientDetailsObserver, context);

		if (TextUtils.isEmpty(pharmacyId)) {
			Global.alertBox(getString(R.string.alert),
					getString(R.string.blank_pharmacy_id), context);
		} else if (Global.isConnected(context)) {
			clientDataTask.execute(pharmacyId);
		} else {
			Global.alertBox(getString(R.string.alert),
					context.getResources().getString(R.string.no_internet),
					context);
		}
	}

	/**
	 * Last step. It makes no blank or connectivity check of its own and is called only from
	 * observers whose requests already passed those checks.
	 */
	private void getFrontEndParameter() {

		Observer frontEndParameterObserver = new Observer() {

			@Override
			public void update(Observable arg0, Object data) {
				if (data != null) {
					try {
						String returnString = (String) data;
						// For "Y,5" the flag is "Y" and the timeout is 5 × 60 × 1000 = 300000 ms.
						// Only the first part is trimmed, so "Y, 5" makes parseInt throw, and a
						// missing second part throws an index error. Either way the catch skips
						// the Global assignments and preference writes.
						String strParametersArray[] = returnString.split(",");
						String takeDoseFlag = strParametersArray[0].trim();
						int closeScreenAfterMin = Integer
								.parseInt(strParametersArray[1]);
						Global.TAKE_DOSE_FLAG = takeDoseFlag;
						// Computed in int arithmetic, so a minute count above 35791 exceeds the
						// int range.
						Global.CLOSE_SCREEN_AFTER_MILLIS = closeScreenAfterMin * 60
								* 1000;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(Global.TAKE_DOSE_FLAG_KEY, takeDoseFlag);
						editor.putLong(Global.CLOSE_SCREEN_AFTER_MILLIS_KEY,
								Global.CLOSE_SCREEN_AFTER_MILLIS);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Continue to the login screen, even if the parameters could not be read
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		};

		getFrontEndParameteresAsyncTask = new GetFrontEndParameteresAsyncTask(
				frontEndParameterObserver, context);
		getFrontEndParameteresAsyncTask.execute();

	}

}
