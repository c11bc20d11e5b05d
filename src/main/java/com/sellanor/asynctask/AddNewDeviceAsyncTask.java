/*
 * Registers a device for a user off the UI thread. The task escapes three string arguments, wraps
 * them in one of two SOAP request bodies and hands the body to HttpCall with the matching
 * endpoint. It then reduces the JSON reply to its mRxErrorDesc text. setOldMrxVersion must be
 * called before execute, because both the request body and the endpoint read that flag on the
 * worker thread. A progress dialog stays up during the call, and the Observer then receives the
 * description string, or null if any step threw.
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

public class AddNewDeviceAsyncTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progress;
    /**
     * Holds the single Observer given to the constructor; the nested subclass makes setChanged
     * public so this task can flag a change and notify.
     */
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    /**
     * Defaults to false, so without a setter call the AfterSecurity method and the ADD_NEW_DEVICE
     * endpoint are used.
     */
    private boolean isOldMrxVersion;
    private HttpCall httpCall;

    public AddNewDeviceAsyncTask(Observer observer, Context context) {
        observable.addObserver(observer);
        this.context = context;
    }

    /**
     * Selects the old or the new web service method.
     *
     * @param oldMrxVersion - true to use the old mrx web service method
     */
    public void setOldMrxVersion(boolean oldMrxVersion) {
        isOldMrxVersion = oldMrxVersion;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created on the UI thread from the constructor's Context, so that Context
        // must be able to host a dialog.
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject jsonObject = getLoginResponse(getLoginRequest(params));
            Log.d("After get", "After get");
            // Stays empty only if no object came back; any exception skips this and the method
            // returns null instead.
            String strResp = "";
            if (null != jsonObject) {
                strResp = jsonObject.getString("mRxErrorDesc");
            }
            return strResp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progress.dismiss();
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first; notifying clears the flag again.
        observable.setChanged();
        observable.notifyObservers(result);
    }

    /**
     * params must hold user name, UDID and patient id in that order; fewer than three values raise
     * an index error, which is rethrown as a bare Exception.
     */
    private String getLoginRequest(String... params) throws Exception {
        String strRequest;
        try {
            // Escapes markup characters so values cannot break the envelope, e.g. a<b becomes
            // a&lt;b; a null entry stays null, and String.format writes it as the text null.
            params = escapeXml(params);
            if (isOldMrxVersion) {
                strRequest = String
                        .format(Global.SOAP_STARTING_STRING
                                        + "<F_AddNewDevice xmlns=\"http://tempuri.org/\">"
                                        + "<strUserName>%s</strUserName>" + "<strUDID>%s</strUDID>"
                                        + "<strPatientId>%s</strPatientId>"
                                        + "</F_AddNewDevice>"
                                        + Global.SOAP_ENDING_STRING, params[0], params[1],
                                params[2]);
            } else {
                strRequest = String
                        .format(Global.SOAP_STARTING_STRING
                                        + "<AddNewDeviceAfterSecurity xmlns=\"http://tempuri.org/\">"
                                        + "<strUserName>%s</strUserName>"
                                        + "<strUDID>%s</strUDID>"
                                        + "<strPatientId>%s</strPatientId>"
                                        + "<securityFlag>true</securityFlag>"
                                        + "</AddNewDeviceAfterSecurity>"
                                        + Global.SOAP_ENDING_STRING, params[0], params[1],
                                params[2]);
            }
            return strRequest;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    private static String[] escapeXml(String... values) {
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = values[i] == null ? null : TextUtils.htmlEncode(values[i]);
        }
        return escaped;
    }

    private JSONObject getLoginResponse(String strRequest) throws Exception {
        String strResponse = null;
        // Reads the same flag as getLoginRequest, so the old method name goes to the _BC endpoint
        // and the newer one goes to ADD_NEW_DEVICE.
        if (isOldMrxVersion) {
            httpCall = new HttpCall(strRequest, context,
                    Global.ADD_NEW_DEVICE_BC, 3);
        } else {
            httpCall = new HttpCall(strRequest, context,
                    Global.ADD_NEW_DEVICE, 3);
        }
        // send request to web service and get the response
        Log.d("before get", "before get");
        strResponse = httpCall.getJsondata();
        // Keeps the text from the first '{' up to but excluding the last '}', then appends '}'
        // again, e.g. xx{"a":1}yy gives {"a":1}; with no '{' substring throws and the task reports
        // null.
        strResponse = strResponse.substring(strResponse.indexOf("{"), strResponse.lastIndexOf("}"));
        strResponse = strResponse + "}";
        return new JSONObject(strResponse);
    }


    /**
     * Observable's setChanged and clearChanged are protected; these overrides widen them to public
     * so the enclosing task can call them on its field.
     */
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

}
