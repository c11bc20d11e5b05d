/*
 * Requests an access token in the background. Four arguments become a JSON body with client_id,
 * grant_type, client_secret and scope keys. That body is handed to HttpCall together with a fixed
 * token URL. Gson then maps the returned JSON onto DmClientAuth. A non-cancelable progress dialog
 * covers the call, and the Observer receives the DmClientAuth, or null if HttpCall returned
 * nothing or any step threw.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.sellanor.http.HttpCall;
import com.sellanor.modelclasses.DmClientAuth;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetAuthTokenAsyncTask extends AsyncTask<String, Void, DmClientAuth> {

    private ProgressDialog mProgressDialog;
    private DelegatedObservable mObservable = new DelegatedObservable();
    private Context mContext;
    private HttpCall mHttpCall;

    private JSONObject mJSONObjectData;
    /**
     * Request body keys; getURLRequest fills them from params[0] to params[3] in this order.
     */
    private final String mStrKeyClientId = "client_id";
    private final String mStrKeyGrantType = "grant_type";
    private final String mStrKeyClientSecret = "client_secret";
    private final String mStrKeyScope = "scope";

    public GetAuthTokenAsyncTask(Observer observer, Context context) {
        mObservable.addObserver(observer);
        this.mContext = context;
    }


    @Override
    protected DmClientAuth doInBackground(String... params) {
        try {
            JSONObject jsonObject = getURLResponse(getURLRequest(params));
            Log.d("After get", "After get");
            DmClientAuth dmClientAuth = null;
            if (null != jsonObject) {
                // The object is turned back into text so Gson can map the reply's keys onto
                // DmClientAuth.
                dmClientAuth = new GsonBuilder().create().fromJson(jsonObject.toString(), DmClientAuth.class);
            }
            return dmClientAuth;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including fewer than four params or a Gson parse error, delivers null
            // to the observer.
            return null;
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute() This is First thing which called
     * when Background thread execution is going to start
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.authenticating));
        // Back press and outside touches cannot close the dialog, so it stays until onPostExecute
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(DmClientAuth dmClientAuth) {
        super.onPostExecute(dmClientAuth);
        mProgressDialog.dismiss();
        mObservable.setChanged();
        // setChanged first, since notifyObservers skips observers when the changed flag is clear.
        mObservable.notifyObservers(dmClientAuth);
    }

    /**
     * Order of params is client id, grant type, client secret, scope; a missing value raises an
     * index error that is rethrown as a bare Exception.
     */
    private JSONObject getURLRequest(String... params) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(mStrKeyClientId, params[0]);
            jsonObject.put(mStrKeyGrantType, params[1]);
            jsonObject.put(mStrKeyClientSecret, params[2]);
            jsonObject.put(mStrKeyScope, params[3]);
            return jsonObject;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * @param strRequest used for passing in web service call
     * @return JSONObject response from URL
     * @throws Exception
     */
    private JSONObject getURLResponse(JSONObject strRequest) throws Exception {
        mHttpCall = new HttpCall(strRequest, mContext);
        // send request to web service and get the response
        Log.d("before get", "before get");
        // Unlike the SOAP tasks, this method trims no braces; the parsed JSONObject comes straight
        // from HttpCall.
        return mHttpCall.getJsondataForUrl("https://api.service.example:9443/oauth/token");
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

}
