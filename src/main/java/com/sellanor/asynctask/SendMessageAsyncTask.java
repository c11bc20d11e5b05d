/*
 * Sends one patient message to the server on a background thread while a progress dialog is shown,
 * then hands the reply code to the observer given to the constructor. onPreExecute shows the
 * dialog. doInBackground escapes the seven string parameters, formats them into a SOAP F_Message
 * body, passes it to HttpCall with Global.SEND_MESSAGE and reads mRxErrorCode from the JSON cut
 * out of the reply. onPostExecute dismisses the dialog and notifies. Any exception while building,
 * sending or parsing becomes a null result.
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

/**
 * Sends a message to the pharmacy with one SOAP call. Observers receive the mRxErrorCode as text,
 * or null on any failure.
 */
public class SendMessageAsyncTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progress;
    /**
     * Observable.setChanged is protected, so this subclass makes it callable from onPostExecute;
     * without it the observer would never be notified.
     */
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    private HttpCall httpCall;

    public SendMessageAsyncTask(Observer observer, Context context) {
        observable.addObserver(observer);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built from the constructor's context, so that context must be able to show
        // a window, such as an Activity.
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject jsonObject = getLoginResponse(getLoginRequest(params));
            Log.d("After get", "After get");
            // getString throws when the reply has no mRxErrorCode key; the catch below turns that
            // into a null result.
            return jsonObject.getString("mRxErrorCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progress.dismiss();
        // notifyObservers delivers only while the changed flag is set, and it clears the flag
        // again afterwards.
        observable.setChanged();
        observable.notifyObservers(result);
    }

    /**
     * Params must be user name (or "Guest"), patient id, UDID, communication method ("E" or "P"),
     * phone, e-mail and note, in that order.
     */
    private String getLoginRequest(String... params) throws Exception {
        try {
            // htmlEncode turns &, <, > and quotes into entities, so a note such as "a<b" cannot
            // break the XML; a null parameter stays null, and String.format then writes the text
            // "null".
            params = escapeXml(params);
            // With fewer than seven parameters, params[6] throws and the catch below rethrows, so
            // doInBackground returns null; any parameters past the seventh are ignored.
            return String.format(Global.SOAP_STARTING_STRING
                            + "<F_Message xmlns=\"http://tempuri.org/\">"
                            + "<strUserName>%s</strUserName>"
                            + "<strPatientId>%s</strPatientId>"
                            + "<strUDID>%s</strUDID>"
                            + "<strCommunication_method>%s</strCommunication_method>"
                            + "<strPhoneNo>%s</strPhoneNo>"
                            + "<strEmail>%s</strEmail>"
                            + "<strNote>%s</strNote>"
                            + "</F_Message>"
                            + Global.SOAP_ENDING_STRING, params[0], params[1], params[2],
                    params[3], params[4], params[5], params[6]);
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
        httpCall = new HttpCall(strRequest, context, Global.SEND_MESSAGE, 7);
        Log.d("before get", "before get");
        String strJson = httpCall.getJsondata();
        // Keeps the text between the first "{" and the last "}", restoring the final brace.
        strJson = strJson.substring(strJson.indexOf("{"), strJson.lastIndexOf("}")) + "}";
        return new JSONObject(strJson);
    }

    /**
     * It only widens access to the two protected flag methods, so the task can mark a change
     * before notifying.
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
