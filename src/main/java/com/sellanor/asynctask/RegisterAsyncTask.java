/*
 * Registers a user by building a SOAP XML request from seventeen string arguments, sending it on a
 * background thread, and passing a result string to one Observer. The constructor attaches the
 * observer, onPreExecute shows a loading dialog, doInBackground builds the request with
 * getLoginRequest and sends it with getLoginResponse, and onPostExecute dismisses the dialog and
 * notifies the observer. The mBLNISOldMrx flag picks both the request element and the endpoint
 * constant, so it has to be set before execute is called.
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

public class RegisterAsyncTask extends AsyncTask<String, Void, String> {
    // declaring objects
    private HttpCall httpCall;
    private ProgressDialog progress;
    private DelegatedObservable observable;
    private Context context;
    /**
     * Read on the background thread by getLoginRequest and getLoginResponse. It is false by
     * default, which selects the RegisterAfterSecurity request and Global.REGISTER.
     */
    private boolean mBLNISOldMrx;

    public RegisterAsyncTask(Observer observer, Context context) {
        // creating the observable and adding the observer
        observable = new DelegatedObservable();
        observable.addObserver(observer);
        // keeping the context
        this.context = context;
    }

    public void setmBLNISOldMrx(boolean mBLNISOldMrx) {
        this.mBLNISOldMrx = mBLNISOldMrx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // opening and showing loading progress
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // The result handed to observers is "0" on success and the server's error description on a
        // non-zero code. It is "" when no JSON object comes back, and null if any step throws,
        // including a reply without braces or a missing key.
        String responceMessage = "";
        try {
            responceMessage = getLoginRequest(params);
            // getting response from getloginresponse function
            JSONObject jsonResponce = getLoginResponse(responceMessage);
            Log.d("After get", "After get");
            if (jsonResponce != null) {
                // a non-zero mrx error code means an error occurred
                if (jsonResponce.getInt("mRxErrorCode") != 0) {
                    responceMessage = jsonResponce.getString("mRxErrorDesc");
                } else {
                    responceMessage = String.valueOf(jsonResponce.getInt("mRxErrorCode"));
                }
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

        // notifyObservers only calls observers when the changed flag is set, so setChanged must
        // come first; notifying clears the flag again.
        observable.setChanged();
        observable.notifyObservers(response);
    }

    /**
     * Fills the seventeen %s slots in order from values, so callers must pass the fields in the
     * template's element order. Fewer than seventeen values fail on the array index. That error,
     * like any other here, is replaced by a bare Exception, which doInBackground turns into a null
     * result.
     */
    private String getLoginRequest(
            String... values) throws Exception {
        String requeststring = null;
        try {
            // Escaping comes before formatting so user input cannot break the XML: "A&B" becomes
            // "A&amp;B". A null value stays null and String.format writes it as "null".
            values = xmlEscape(values);
            if (mBLNISOldMrx) {
                requeststring = String
                        .format(Global.SOAP_STARTING_STRING
                                        + "<F_Register   xmlns=\"http://tempuri.org/\"><strFirstName>%s</strFirstName><strLastName>%s</strLastName><strBirthDate>%s</strBirthDate><strGender>%s</strGender><strSSN>%s</strSSN><strAddress1>%s</strAddress1><strAddress2>%s</strAddress2><strCity>%s</strCity><strState>%s</strState><strZip>%s</strZip><strHomePhone>%s</strHomePhone><strEmail>%s</strEmail><strUserName>%s</strUserName><strPassword>%s</strPassword><strUDID>%s</strUDID><strLanguage>%s</strLanguage><strCommunication_method>%s</strCommunication_method></F_Register>"
                                        + Global.SOAP_ENDING_STRING, values[0], values[1], values[2],
                                values[3], values[4], values[5], values[6], values[7], values[8],
                                values[9], values[10], values[11], values[12], values[13], values[14], values[15], values[16]);
            } else {
                // Same seventeen fields as the branch above, under a different element and with a
                // fixed securityFlag of true appended.
                requeststring = String
                        .format(Global.SOAP_STARTING_STRING
                                        + "<RegisterAfterSecurity   xmlns=\"http://tempuri.org/\"><strFirstName>%s</strFirstName><strLastName>%s</strLastName><strBirthDate>%s</strBirthDate><strGender>%s</strGender><strSSN>%s</strSSN><strAddress1>%s</strAddress1><strAddress2>%s</strAddress2><strCity>%s</strCity><strState>%s</strState><strZip>%s</strZip><strHomePhone>%s</strHomePhone><strEmail>%s</strEmail><strUserName>%s</strUserName><strPassword>%s</strPassword><strUDID>%s</strUDID><strLanguage>%s</strLanguage><strCommunication_method>%s</strCommunication_method><securityFlag>true</securityFlag></RegisterAfterSecurity>"
                                        + Global.SOAP_ENDING_STRING, values[0], values[1], values[2],
                                values[3], values[4], values[5], values[6], values[7], values[8],
                                values[9], values[10], values[11], values[12], values[13], values[14], values[15], values[16]);
            }
        } catch (Exception e) {
            throw new Exception();
        }
        return requeststring;
    }

    /**
     * Returns a new array rather than changing the caller's. Each non-null entry goes through
     * TextUtils.htmlEncode, so &, <, > and quotes become entities.
     */
    private static String[] xmlEscape(String... values) {
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = values[i] == null ? null : TextUtils.htmlEncode(values[i]);
        }
        return escaped;
    }

    private JSONObject getLoginResponse(String strRequest) throws Exception {
        String jsonFromServer = null;
        if (mBLNISOldMrx) {
            httpCall = new HttpCall(strRequest, context, Global.REGISTER_BC, 17);
        } else {
            httpCall = new HttpCall(strRequest, context, Global.REGISTER, 17);
        }
        Log.d("before get", "before get");
        jsonFromServer = httpCall.getJsondata();

        // Keeps the text from the first { up to, but not including, the last }, then adds one
        // back, which drops anything around the JSON. For x{"a":1}y the substring is {"a":1 and
        // the result is {"a":1}. With no { the index is -1 and substring throws.
        jsonFromServer = jsonFromServer.substring(jsonFromServer.indexOf("{"),
                jsonFromServer.lastIndexOf("}"));
        jsonFromServer = jsonFromServer + "}";

        return new JSONObject(jsonFromServer);
    }

    /**
     * setChanged is protected in java.util.Observable. Overriding it as public lets the enclosing
     * task call it, which notifyObservers needs before it will notify.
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
