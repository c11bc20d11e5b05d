/*
 * Sends a user's updated details as SOAP XML built from fourteen strings and reports the outcome
 * to one Observer. A loading dialog is shown on the UI thread and the request is built and posted
 * in doInBackground. onPostExecute then dismisses the dialog and passes the result string on.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sellanor.global.Global;
import com.sellanor.http.HttpCall;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class UpdateInfoAsyncTask extends AsyncTask<String, Void, String> {
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable;
    private Context context;

	public UpdateInfoAsyncTask(Observer observer, Context context) {

		observable = new DelegatedObservable();
        observable.addObserver(observer);

        this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.show();
	}

	@Override
	protected String doInBackground(String... params) {
		 // Ends as "0" when mRxErrorCode is zero and as the mRxErrorDesc text otherwise. It is ""
		 // when there is no JSON object, and null if building, sending, parsing or a missing key
		 // throws.
		 String responceMessage = "";
	        try {
	            // calling get login responce function and for responce creating json object
	        	responceMessage = getLoginRequest(params);
	            JSONObject jsonResponce = getLoginResponse(responceMessage);
	            Log.d("After get", "After get");
	            // checking the values for showing error message
	            if (jsonResponce != null) {
	                // An error code of 0 is passed on as the string "0", so observers compare
	                // against that text.
	                if (jsonResponce.getInt("mRxErrorCode") == 0) {
	                    responceMessage = String.valueOf(jsonResponce.getInt("mRxErrorCode"));

	                } else {
	                    responceMessage = jsonResponce.getString("mRxErrorDesc");
	                }

	            } else {
	                responceMessage = "";
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	            responceMessage = null;
	        }
	        return responceMessage;
	}

	@Override
	protected void onPostExecute(String response) {
		 super.onPostExecute(response);
	        progress.dismiss();

	        observable.setChanged();
	        observable.notifyObservers(response);
	}

	/**
	 * Takes fourteen values in template order, from username to mobile number. Values beyond the
	 * fourteenth are never read, and fewer than fourteen fail on the index and turn into a bare
	 * Exception.
	 */
	private String getLoginRequest(String... values) throws Exception {
		String requeststring = null;
        try {
            values = xmlEscape(values);
            // filling the request fields with the values
            requeststring = String
                    .format(Global.SOAP_STARTING_STRING
                                    + "<F_UpdateInfo xmlns=\"http://tempuri.org/\"><strUsername>%s</strUsername><strPassword>%s</strPassword><strBirthDate>%s</strBirthDate><strUDID>%s</strUDID><strAddress1>%s</strAddress1><strAddress2>%s</strAddress2><strCity>%s</strCity><strState>%s</strState><strZip>%s</strZip><strHomePhone>%s</strHomePhone><strEmail>%s</strEmail><strLanguage>%s</strLanguage><strCommunication_method>%s</strCommunication_method><strMobileNo>%s</strMobileNo></F_UpdateInfo >"
                                    + Global.SOAP_ENDING_STRING, values[0], values[1],
                            values[2], values[3], values[4], values[5], values[6],
                            values[7], values[8], values[9], values[10], values[11], values[12],values[13]);
        } catch (Exception e) {
            throw new Exception();
        }
        return requeststring;
	}

	/**
	 * Builds a separate escaped copy, leaving null entries null, so the caller's array is
	 * unchanged.
	 */
	private static String[] xmlEscape(String... values) {
		String[] escaped = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			escaped[i] = values[i] == null ? null : TextUtils.htmlEncode(values[i]);
		}
		return escaped;
	}

	private JSONObject getLoginResponse(String strRequest) throws Exception {
		String jsonFromServer = null;
       // creating connection
		httpCall = new HttpCall(strRequest, context, Global.UPDATE_PATIENT_INFO,	14);
        Log.d("before get", "before get");
        jsonFromServer = httpCall.getJsondata();
        // changing string to jsonobject
        jsonFromServer = jsonFromServer.substring(jsonFromServer.indexOf("{"),
                jsonFromServer.lastIndexOf("}"));
        jsonFromServer = jsonFromServer + "}";

        return new JSONObject(jsonFromServer);
	}

	/**
	 * Widens setChanged to public. Without it, the enclosing task could not set the changed flag
	 * that notifyObservers checks.
	 */
	class DelegatedObservable extends Observable {
        @Override
        public void clearChanged() {
            super.clearChanged();
        }

        @Override
        public void setChanged() {
            super.setChanged();
        }
    }
}
