/*
 * Looks up a portal URL for the id in params[0] and reports it to the observer given to the
 * constructor. doInBackground builds a small JSON command object, posts it through the JSONObject
 * form of HttpCall, and parses the whole reply as JSON. A code of "1" makes it read
 * data.portal_url into storeURL. onPostExecute dismisses the dialog and notifies with storeURL
 * rather than with the code doInBackground returned.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sellanor.http.HttpCall;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetStoreUrlAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * These keys and fixed values form the request object built in getURLRequest; only the id
     * entry comes from the caller.
     */
    private final String keyCommand = "COMMAND";

    private final String keyMeditabId = "meditab_id";

    private final String valCommand = "GET_PORTAL_URL";

    private final String keyAppName = "app_name";

    private final String valAppName = "mRx";
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    private String storeURL;
    private JSONObject data;

    public GetStoreUrlAsyncTask(Observer observer, Context context) {
        // adding observer to notify
        observable.addObserver(observer);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // for progress bar
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.authenticating));
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject request = getURLRequest(params);
            Log.e("Meditab_url", request.toString());
            JSONObject response = getURLResponse(request);
            Log.d("After get", "After get");
            // The code is compared as an exact string and only "1" is success. Any other value,
            // e.g. "0", sets storeURL to "", so observers get an empty string rather than null.
            if (response != null && response.getString("code").equals("1")) {
                data = response.getJSONObject("data");
                storeURL = data.getString("portal_url");
            } else {
                storeURL = "";
            }
            return response.getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // storeURL is still null when an exception occurred before it was assigned, e.g. code "1"
        // with no data object, and onPostExecute passes that null on.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        progress.dismiss();
        // setting observable change and notify them of same
        observable.setChanged();
        observable.notifyObservers(storeURL);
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

    private JSONObject getURLRequest(String... params) throws Exception {
        try {

            JSONObject jo = new JSONObject();
            jo.put(keyCommand, valCommand);
            jo.put(keyMeditabId, params[0]);
            jo.put(keyAppName, valAppName);
            return jo;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    private JSONObject getURLResponse(JSONObject request) throws Exception {
        // making HTTP connection to get the response
        httpCall = new HttpCall(request, context);
        Log.d("before get", "before get");
        String response = httpCall.getJsondata();
        // Unlike the SOAP tasks, nothing is trimmed here, so the reply must be a bare JSON object
        // or parsing throws.
        return new JSONObject(response);
    }
}
