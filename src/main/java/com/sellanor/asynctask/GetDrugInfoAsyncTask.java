/*
 * Fetches drug details for one prescription over SOAP. Four escaped arguments (user name,
 * password, UDID and RxId) form the request body, which is sent to the GET_DRUG_INFO endpoint. The
 * JSON cut out of the reply is mapped with Gson into a DrugInfoModel that replaces the shared
 * instance through setInstance. Observers receive only the mRxErrorCode as a string, or null on
 * any failure; the details themselves are left in DrugInfoModel's shared instance rather than in
 * the notification.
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
import com.sellanor.modelclasses.DrugInfoModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetDrugInfoAsyncTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progress;
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    private HttpCall httpCall;

    public GetDrugInfoAsyncTask(Observer observer, Context context) {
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
    protected String doInBackground(String... params) {
        try {
            JSONObject jsonObject = getLoginResponse(getLoginRequest(params));
            Log.d("After get", "After get");
            if (null != jsonObject) {
                DrugInfoModel.getInstance();
                // The shared instance is replaced before the code is read on the next line, so it
                // is set even when the reply reports an error.
                DrugInfoModel.setInstance(new GsonBuilder().create().fromJson(jsonObject.toString(), DrugInfoModel.class));
            }
            // getInt accepts a number or a numeric string, so 0 and "0" both give "0"; a missing
            // or non-numeric code throws and the method returns null.
            return String.valueOf(jsonObject.getInt("mRxErrorCode"));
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
        observable.setChanged();
        // Observable notifies only when the changed flag is set, so setChanged must come first.
        observable.notifyObservers(result);
    }

    /**
     * Expects user name, password, UDID and RxId in that order; fewer values raise an index error
     * that is rethrown as a bare Exception.
     */
    private String getLoginRequest(String... params) throws Exception {
        try {
            // Escapes markup characters, e.g. a password x<y is sent as x&lt;y; null entries are
            // formatted as the text null.
            params = escapeXml(params);
            return String
                    .format(Global.SOAP_STARTING_STRING
                                    + "<F_DrugInfo "
                                    + " xmlns=\"http://tempuri.org/\">"
                                    + "<strUserName>%s</strUserName>"
                                    + "<strPassword>%s</strPassword>"
                                    + "<strUDID>%s</strUDID>"
                                    + "<RxId>%s</RxId>"
                                    + "</F_DrugInfo >"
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
        String strResponse = null;
        // This call passes 4 as HttpCall's last argument where the other SOAP tasks here pass 3.
        httpCall = new HttpCall(strRequest, context,
                Global.GET_DRUG_INFO, 4);
        // send request to web service and get the response
        Log.d("before get", "before get");
        strResponse = httpCall.getJsondata();
        // Keeps the text from the first '{' to before the last '}' and re-appends '}', e.g.
        // pre{"mRxErrorCode":0}post gives {"mRxErrorCode":0}; a reply without '{' throws and
        // yields null.
        strResponse = strResponse.substring(strResponse.indexOf("{"), strResponse.lastIndexOf("}"));
        strResponse = strResponse + "}";
        return new JSONObject(strResponse);
    }

    /**
     * Exposes Observable's protected setChanged and clearChanged as public for the enclosing task.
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
