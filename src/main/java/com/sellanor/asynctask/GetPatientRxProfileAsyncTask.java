/*
 * Fetches a patient Rx profile using the user name, password and device id passed as params[0],
 * params[1] and params[2], and keeps the result in the shared RxDetailListModel instance.
 * doInBackground escapes the three values into a SOAP body, sends it through HttpCall, parses the
 * JSON object cut from the reply, and updates the model before returning the code. onPostExecute,
 * on the UI thread, closes the dialog. It then hands the observer mRxErrorCode as text, or null
 * after any exception.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.sellanor.global.Global;
import com.sellanor.http.HttpCall;
import com.sellanor.modelclasses.RxDetailListModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetPatientRxProfileAsyncTask extends AsyncTask<String, Void, String> {
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;

    public GetPatientRxProfileAsyncTask(Observer observer, Context context) {
        // adding observer to notify
        observable.addObserver(observer);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // for progress bar
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject response = getLoginResponse(getLoginRequest(params));
            Log.d("After get", "After get");
            // The current instance is read before the reply is checked. On an error reply it is
            // kept, with only its error description changed; on success it is replaced as a whole.
            RxDetailListModel instance = RxDetailListModel.getInstance();
            // getInt accepts the code whether it arrives as a number or as a numeric string, e.g.
            // 0 or "0". A non-numeric or missing code throws, and the observer gets null.
            if (response != null && response.getInt("mRxErrorCode") == 0) {
                RxDetailListModel.setInstance(new GsonBuilder().create().fromJson(response.toString(), RxDetailListModel.class));
            } else if (response.getInt("mRxErrorCode") != 0) {
                instance.setmRxErrorDesc(response.getString("mRxErrorDesc"));
                RxDetailListModel.setInstance(instance);
            }
            // The observer gets the code as text, e.g. "0". For a non-zero code the message is
            // only reachable through the description stored with setmRxErrorDesc.
            return response.getString("mRxErrorCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        progress.dismiss();
        // setting observable change and notify them of same
        observable.setChanged();
        observable.notifyObservers(response);
    }

    class DelegatedObservable extends Observable {
        @Override
        public void setChanged() {
            super.setChanged();
        }

        @Override
        public void clearChanged() {
            super.clearChanged();
        }
    }

    // escapes a value for use as XML element text; null stays null
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private String getLoginRequest(String... params) throws Exception {
        try {
            // Creating SOAP request
            return String.format(Global.SOAP_STARTING_STRING + "<F_PatientProfile  xmlns=\"http://tempuri.org/\"><strUserName>%s</strUserName><strPassword>%s</strPassword><strUDID>%s</strUDID></F_PatientProfile >" + Global.SOAP_ENDING_STRING, escapeXml(params[0]), escapeXml(params[1]), escapeXml(params[2]));
        } catch (Exception e) {
            e.printStackTrace();
            // With fewer than three params, the index error surfaces here and is rethrown as a
            // plain Exception, so the task reports null.
            throw new Exception();
        }
    }

    private JSONObject getLoginResponse(String request) throws Exception {
        // making HTTP connection to get the response
        httpCall = new HttpCall(request, context, Global.GET_PATIENT_PROFILE, 3);
        Log.d("before get", "before get");
        String response = httpCall.getJsondata();
        Log.e("NSM", "response length: " + response.length());
        // creating valid JSON
        response = response.substring(response.indexOf("{"), response.lastIndexOf("}")) + "}";
        // Only the reply's length is logged; only the first "{" through the last "}" is
        // parsed.
        return new JSONObject(response);
    }
}
