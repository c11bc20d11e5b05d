/*
 * Sends two strings, image text first and patient id second, as a SOAP request and hands the
 * server's error code string to one Observer. A loading dialog is shown on the UI thread, the
 * request is built and posted in doInBackground, then the dialog is dismissed and the observer
 * notified with the result.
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

public class SavePatientImageAsyncTask extends
        AsyncTask<String, Void, String> {
    // declaring instances
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable;
    private Context context;
    public SavePatientImageAsyncTask(Observer observer, Context context) {
        // creating the observable and adding the observer
        observable = new DelegatedObservable();
        observable.addObserver(observer);
        // keeping the context
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // opening and showing loading progress;
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // The result for observers is the mRxErrorCode value read as a string, with no check on
        // its value. It is "" if there is no JSON object and null if anything throws.
        String responceMessage = "";
        try {
            responceMessage = getLoginRequest(params);
            JSONObject jsonResponce = getLoginResponse(responceMessage);
            Log.d("After get", "After get");
            if (jsonResponce != null) {
                // returning the mrx error code as it is
                responceMessage = jsonResponce.getString("mRxErrorCode");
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
     * values[0] fills the image element and values[1] the patient id. Fewer than two values fail
     * on the index and surface as a bare Exception, giving doInBackground a null result.
     */
    private String getLoginRequest(String... values) throws Exception {
        String requeststring = null;

        try {
            // Escapes a copy of the values before formatting so &, <, > and quotes cannot end the
            // XML elements early.
            values = xmlEscape(values);
            requeststring = String
                    .format(Global.SOAP_STARTING_STRING
                                    + "<F_SavePatientImage xmlns=\"http://tempuri.org/\"><strImage64Encoded>%s</strImage64Encoded><strPatientId>%s</strPatientId></F_SavePatientImage>"
                                    + Global.SOAP_ENDING_STRING, values[0],
                            values[1]);
        } catch (Exception e) {
            throw new Exception();
        }
        return requeststring;
    }

    private static String[] xmlEscape(String... values) {
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = values[i] == null ? null : TextUtils.htmlEncode(values[i]);
        }
        return escaped;
    }

    /**
     * Posts to Global.SAVE_PATIENT_IMAGE and trims the reply to the span from the first { to the
     * last }. The closing brace that substring excludes is then re-added. A reply with no braces
     * makes substring throw.
     */
    private JSONObject getLoginResponse(String strRequest) throws Exception {
        String jsonFromServer = null;
        // creating connection and establishing connection
        httpCall = new HttpCall(strRequest, context,
                Global.SAVE_PATIENT_IMAGE, 2);
        Log.d("before get", "before get");
        jsonFromServer = httpCall.getJsondata();
        // changing json string to json object
        jsonFromServer = jsonFromServer.substring(jsonFromServer.indexOf("{"),
                jsonFromServer.lastIndexOf("}"));
        jsonFromServer = jsonFromServer + "}";

        return new JSONObject(jsonFromServer);
    }

    /**
     * Widens setChanged to public so onPostExecute can set the changed flag that notifyObservers
     * requires.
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
