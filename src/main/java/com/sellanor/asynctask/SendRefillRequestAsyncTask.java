/*
 * Sends a refill request as SOAP XML built from eleven string arguments and stores the parsed
 * reply in the shared RefillResponseModel instance. It passes the numeric error code, as a string,
 * to one Observer. The loading dialog is shown before the background work and dismissed after it,
 * just before the observer is notified on the UI thread.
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
import com.sellanor.modelclasses.RefillResponseModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SendRefillRequestAsyncTask extends AsyncTask<String, Void, String> {
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable;
    private Context context;

    public SendRefillRequestAsyncTask(Observer observer, Context context) {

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
        String strRequest = "";
        // Stays null unless the reply parses and has an integer mRxErrorCode. If jsonResponce were
        // null, the getInt call below would throw and the catch would also leave it null.
        String responseCode = null;
        try {

            strRequest = getLoginRequest(params);
            // getting responce from server and checking the values
            JSONObject jsonResponce = getLoginResponse(strRequest);
            // The returned value is not used.
            RefillResponseModel.getInstance();
            Log.d("After get", "After get");
            if (jsonResponce != null) {
                // saving the data to the model
                // Gson maps the whole response onto the model, and setInstance replaces the shared
                // instance. So the full reply is kept apart from the code string.
                RefillResponseModel.setInstance(new GsonBuilder().create().fromJson(
                        jsonResponce.toString(), RefillResponseModel.class));

            }
            // Runs whether or not the model was replaced. A reply that parses but lacks an integer
            // mRxErrorCode still updates the model before the exception makes the result null.
            responseCode = String.valueOf(jsonResponce.getInt("mRxErrorCode"));

        }
        catch (Exception e) {
            e.printStackTrace();
            responseCode = null;
        }
        return responseCode;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        progress.dismiss();

        observable.setChanged();
        observable.notifyObservers(response);
    }

    /**
     * The eleven values fill the template slots in order, username first and UDID last. With fewer
     * values, the index error is replaced by a bare Exception and the task reports null.
     */
    private String getLoginRequest(String... values) throws Exception {
        String requeststring = null;
        try {
            // Escaping keeps &, <, > and quotes in addresses from breaking the XML, so "A&B" is
            // sent as "A&amp;B".
            values = xmlEscape(values);

            // building the request from the values
            requeststring = String
                    .format(Global.SOAP_STARTING_STRING
                                    + "<F_RefillRequest   xmlns=\"http://tempuri.org/\"><strUserName>%s</strUserName><strPassword>%s</strPassword><strRx_Id>%s</strRx_Id><strDelivery_Type>%s</strDelivery_Type><strPatientAddressFlag>%s</strPatientAddressFlag><strAddress1>%s</strAddress1><strAddress2>%s</strAddress2><strCity>%s</strCity><strState>%s</strState><strZip>%s</strZip><strUDID>%s</strUDID></F_RefillRequest  >"
                                    + Global.SOAP_ENDING_STRING, values[0], values[1],
                            values[2], values[3], values[4], values[5], values[6],
                            values[7], values[8], values[9], values[10]);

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
     * Posts to Global.SEND_REFILL_REQUEST and extracts the JSON object between the first { and the
     * last }, appending the } that substring leaves out. For example, ok{"a":1} becomes {"a":1}.
     */
    private JSONObject getLoginResponse(String strRequest) throws Exception {
        String jsonFromServer = null;
        // creating connection and establishing connection
        httpCall = new HttpCall(strRequest, context, Global.SEND_REFILL_REQUEST, 3);
        Log.d("before get", "before get");
        jsonFromServer = httpCall.getJsondata();
        // changing json string to json object
        jsonFromServer = jsonFromServer.substring(jsonFromServer.indexOf("{"),
                jsonFromServer.lastIndexOf("}"));
        jsonFromServer = jsonFromServer + "}";

        return new JSONObject(jsonFromServer);
    }

    /**
     * Exists to make setChanged public; notifyObservers in onPostExecute does nothing unless the
     * flag is set.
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
