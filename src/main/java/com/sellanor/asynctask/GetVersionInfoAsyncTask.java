/*
 * Asks the server for a version number in the background, stores it through Global.setmRxVersion
 * and passes it to one observer. onPreExecute shows a dialog; doInBackground sends a SOAP call
 * with an empty body element via HttpCall, trims the reply to its JSON object and reads
 * mRxVersionNo. onPostExecute dismisses the dialog and notifies. Observers get the version string,
 * or null if the request, the trimming or the parse threw.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sellanor.global.Global;
import com.sellanor.http.HttpCall;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetVersionInfoAsyncTask extends AsyncTask<String, Void, String> {
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    /**
     * Holds the version read in doInBackground; it stays null when that method fails before
     * reading the key.
     */
    private String strResponse;

    public GetVersionInfoAsyncTask(Observer observer, Context context) {
        // adding observer to notify
        observable.addObserver(observer);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // for progress bar
        progress = new ProgressDialog(context);
        progress.setMessage(context.getString(R.string.getting_version_info));
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String request = getVersionInfoRequest(params);
            Log.d("Before get", "Before get");
            JSONObject response = getVersionInfoResponse(request);
            Log.d("After get", "After get");
            if (response != null) {
                // getString throws when mRxVersionNo is missing, which skips setmRxVersion and
                // makes the result null.
                strResponse = response.getString("mRxVersionNo");
                if (response.has("IPSVersion")) {
                    response.getString("IPSVersion");
                }
                // Global is updated on the worker thread before the value is returned. By the time
                // observers run in onPostExecute, the same string is already available from
                // Global.
                Global.setmRxVersion(strResponse);
            }
            return strResponse;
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
        // AsyncTask calls onPostExecute on the UI thread, so observers are notified there and may
        // update views directly.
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

    private String getVersionInfoRequest(String... params) throws Exception {
        try {
            // Creating SOAP request
            return String.format(Global.SOAP_STARTING_STRING + "<F_Version xmlns=\"http://tempuri.org/\"></F_Version>" + Global.SOAP_ENDING_STRING);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        }
    }

    private JSONObject getVersionInfoResponse(String request) throws Exception {
        // making HTTP connection to get the response
        httpCall = new HttpCall(request, context, Global.GET_VERSION_INFO, 0);
        Log.d("before get", "before get");
        String response = httpCall.getJsondata();
        // creating valid JSON
        response = response.substring(response.indexOf("{"), response.lastIndexOf("}")) + "}";
        JSONObject objJson = new JSONObject(response);
        Log.d("JSON RESPONSE", objJson.toString());
        return objJson;
    }
}
