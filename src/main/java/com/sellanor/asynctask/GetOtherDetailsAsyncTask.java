/*
 * Requests the records of the type named by params[0] off the UI thread and stores the parsed
 * reply as the shared OtherDetailsListModel instance. The value is XML-escaped into a SOAP body
 * and sent through HttpCall, and the JSON object cut from the reply is parsed. onPostExecute then
 * dismisses the progress dialog shown in onPreExecute. It passes mRxErrorCode as text to the
 * observer registered in the constructor, or null after any failure in the background step.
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
import com.sellanor.modelclasses.OtherDetailsListModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetOtherDetailsAsyncTask extends AsyncTask<String, Void, String> {
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;

    public GetOtherDetailsAsyncTask(Observer observer, Context context) {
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
            OtherDetailsListModel.getInstance();
            if (response != null) {
                // The whole reply, error or not, is mapped by Gson onto the model. This happens
                // before mRxErrorCode is read, so the model is replaced even when that key is
                // missing and the observer then gets null.
                OtherDetailsListModel.setInstance(new GsonBuilder().create().fromJson(response.toString(), OtherDetailsListModel.class));
            }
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
        // TextUtils.htmlEncode turns e.g. "A&B" into "A&amp;B" and "<" into "&lt;", so a value
        // containing markup characters stays inside its SOAP element.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private String getLoginRequest(String... params) throws Exception {
        try {
            // Creating SOAP request
            return String.format(Global.SOAP_STARTING_STRING + "<F_OtherDetails xmlns=\"http://tempuri.org/\"><chrOtherType>%s</chrOtherType></F_OtherDetails >" + Global.SOAP_ENDING_STRING, escapeXml(params[0]));
        } catch (Exception e) {
            // Any failure while building the body, such as an empty params array, becomes a plain
            // Exception that doInBackground turns into a null result.
            throw new Exception();
        }
    }

    private JSONObject getLoginResponse(String request) throws Exception {
        // making HTTP connection to get the response
        httpCall = new HttpCall(request, context, Global.GET_OTHER_DETAILS, 1);
        Log.d("before get", "before get");
        String response = httpCall.getJsondata();
        // creating valid JSON
        response = response.substring(response.indexOf("{"), response.lastIndexOf("}")) + "}";
        return new JSONObject(response);
    }
}
