/*
 * Changes a user's password through a SOAP call made off the UI thread. Four arguments are escaped
 * and placed in the request body, and the body goes to the CHANGE_PASSWORD endpoint. The JSON cut
 * out of the reply supplies the error code and description of a ResponceModel. After the progress
 * dialog closes, the Observer given to the constructor receives that model, or null if building,
 * sending or parsing failed.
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

public class ChangePasswordAsyncTask extends AsyncTask<String, Void, ResponceModel> {
    private ProgressDialog progress;
    /**
     * Notifies the one Observer passed in; the nested subclass exposes setChanged, which
     * Observable keeps protected.
     */
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    private String strResponse = null;
    private HttpCall httpCall;

    public ChangePasswordAsyncTask(Observer observer, Context context) {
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

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ResponceModel doInBackground(String... params) {
        try {
            // getLoginResponse either returns a parsed object or throws, so the model is filled
            // from both keys; a missing key throws JSONException and the observer gets null.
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
        // The changed flag must be set before notifyObservers, or no observer is called; notifying
        // clears it again.
        observable.setChanged();
        observable.notifyObservers(result);
    }

    /**
     * Expects user name, old password, new password and UDID in that order, matching the four %s
     * slots; fewer values cause an index error that surfaces as a bare Exception.
     */
    private String getLoginRequest(String... params) throws Exception {
        try {
            // Escapes markup characters in every value, e.g. a password a&b is sent as a&amp;b;
            // null entries remain null and are formatted as the text null.
            params = escapeXml(params);
            return String
                    .format(Global.SOAP_STARTING_STRING
                                    + "<F_ChangePassword_security "
                                    + " xmlns=\"http://tempuri.org/\">"
                                    + "<strUserName>%s</strUserName>"
                                    + "<strOldPassword>%s</strOldPassword>"
                                    + "<strNewPassword>%s</strNewPassword>"
                                    + "<strUDID>%s</strUDID>"
                                    + "</F_ChangePassword_security >"
                                    + Global.SOAP_ENDING_STRING, params[0],
                            params[1], params[2], params[3]);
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
        httpCall = new HttpCall(strRequest, context,
                Global.CHANGE_PASSWORD, 3);
        // send request to web service and get the response
        Log.d("before get", "before get");
        strJson = httpCall.getJsondata();
        // Cuts from the first '{' to before the last '}' and re-adds the brace, e.g. ok{"x":2}\n
        // gives {"x":2}; without a '{' indexOf yields -1, substring throws and the result is null.
        strJson = strJson.substring(strJson.indexOf("{"), strJson.lastIndexOf("}"));
        strJson = strJson + "}";
        return new JSONObject(strJson);
    }

    /**
     * Widens Observable's protected setChanged and clearChanged to public so the task can call
     * them.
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
