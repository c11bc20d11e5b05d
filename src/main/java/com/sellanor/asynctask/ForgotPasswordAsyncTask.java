/*
 * Sends a forgot-password request, which also carries a new password, over SOAP from a background
 * thread. The task escapes eight arguments and places them in one of two request bodies chosen by
 * a version flag. The body goes to the endpoint tied to the same flag, and the JSON cut from the
 * reply fills a ResponceModel with error code and description. setMrxOldVersion must be called
 * before execute for the old method to be used. The Observer receives the model after the progress
 * dialog closes, or null when any step threw.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sellanor.global.Global;
import com.sellanor.http.HttpCall;
import com.sellanor.modelclasses.ResponceModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class ForgotPasswordAsyncTask extends AsyncTask<String, Void, ResponceModel> {
    private ProgressDialog progress;
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    private String strResponse = null;
    private HttpCall httpCall;
    /**
     * Defaults to false, so unless the setter is called first, the ForgotAfterSecurity body and
     * FORGOT_PASSWORD endpoint are used.
     */
    private boolean isMrxOldVersion;

    public ForgotPasswordAsyncTask(Observer observer, Context context) {
        observable.addObserver(observer);
        this.context = context;
    }

    /**
     * Selects the old or the new web service method.
     *
     * @param mrxOldVersion - true to use the old mrx web service method
     */
    public void setMrxOldVersion(boolean mrxOldVersion) {
        isMrxOldVersion = mrxOldVersion;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.show();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ResponceModel doInBackground(String... params) {
        try {
            // A reply is either parsed into an object or an exception is thrown, so both keys are
            // read; if either key is missing, the task delivers null.
            JSONObject jsonObject = getLoginResponse(getLoginRequest(params));
            Log.d("After get", "After get");
            ResponceModel responseModel = new ResponceModel();
            if (null != jsonObject) {
                strResponse = jsonObject.getString("mRxErrorDesc");
                responseModel.setmRxErrorCode(jsonObject
                        .getString("mRxErrorCode"));
                responseModel.setmRxErrorDesc(jsonObject
                        .getString("mRxErrorDesc"));
            }
            // The model is never null at this point, so calling toString is safe from a null
            // reference; its text depends on ResponceModel.
            Log.d("ASYNC", "== doInBackground - responceModel: " + responseModel.toString());
            return responseModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(ResponceModel result) {
        super.onPostExecute(result);
        progress.dismiss();
        // setChanged must precede notifyObservers, which skips observers when the flag is clear
        // and then resets it.
        observable.setChanged();
        observable.notifyObservers(result);
    }

    /**
     * Needs eight arguments in this order: user name, UDID, patient id, old password, new
     * password, date of birth, zip and phone; fewer values raise an index error that is rethrown
     * as a bare Exception.
     */
    private String getLoginRequest(String... params) throws Exception {
        String strRequest;
        try {
            // Escapes markup characters, e.g. a zip with < becomes &lt;; null entries stay null
            // and String.format writes them as the text null.
            params = escapeXml(params);
            if (isMrxOldVersion) {
                strRequest = String
                        .format(Global.SOAP_STARTING_STRING
                                        + "<F_Forgot_Change_Password "
                                        + " xmlns=\"http://tempuri.org/\">"
                                        + "<strUserName>%s</strUserName>"
                                        + "<strUDID>%s</strUDID>"
                                        + "<strPatientID>%s</strPatientID>"
                                        + "<strOldPassword>%s</strOldPassword>"
                                        + "<strNewPassword>%s</strNewPassword>"
                                        + "<strdob>%s</strdob>"
                                        + "<strzip>%s</strzip>"
                                        + "<strphno>%s</strphno>"
                                        + "</F_Forgot_Change_Password >"
                                        + Global.SOAP_ENDING_STRING, params[0],
                                params[1], params[2], params[3], params[4],
                                params[5], params[6], params[7]);
            } else {
                // The newer method carries the same eight fields in the same order plus a fixed
                // securityFlag of true.
                strRequest = String
                        .format(Global.SOAP_STARTING_STRING
                                        + "<ForgotAfterSecurity "
                                        + " xmlns=\"http://tempuri.org/\">"
                                        + "<strUserName>%s</strUserName>"
                                        + "<strUDID>%s</strUDID>"
                                        + "<strPatientID>%s</strPatientID>"
                                        + "<strOldPassword>%s</strOldPassword>"
                                        + "<strNewPassword>%s</strNewPassword>"
                                        + "<strdob>%s</strdob>"
                                        + "<strzip>%s</strzip>"
                                        + "<strphno>%s</strphno>"
                                        + "<securityFlag>true</securityFlag>"
                                        + "</ForgotAfterSecurity >"
                                        + Global.SOAP_ENDING_STRING, params[0],
                                params[1], params[2], params[3], params[4],
                                params[5], params[6], params[7]);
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
        String strJson = null;
        // Follows the same flag as getLoginRequest, so the F_Forgot_Change_Password body pairs
        // with the _BC endpoint and ForgotAfterSecurity with FORGOT_PASSWORD.
        if (isMrxOldVersion) {
            httpCall = new HttpCall(strRequest, context,
                    Global.FORGOT_CHANGE_PASSWORD_BC, 3);
        } else {
            httpCall = new HttpCall(strRequest, context,
                    Global.FORGOT_PASSWORD, 3);
        }
        // send request to web service and get the response
        Log.d("before get", "before get");
        strJson = httpCall.getJsondata();
        // Takes the text from the first '{' to just before the last '}', then restores that brace,
        // e.g. a{"k":"v"}b gives {"k":"v"}; a reply with no '{' throws here and yields null.
        strJson = strJson.substring(strJson.indexOf("{"), strJson.lastIndexOf("}"));
        strJson = strJson + "}";
        return new JSONObject(strJson);
    }

    /**
     * Makes Observable's protected setChanged and clearChanged callable from the enclosing task.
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
