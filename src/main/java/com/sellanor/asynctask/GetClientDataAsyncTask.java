/*
 * Looks up client information in the background. One argument is placed in a JSON body, and
 * HttpCall sends it to a fixed client-information URL. The reply's code field decides the result:
 * a code of "1" maps the data object to a DmClientResponse with Gson, and a code of "-1" produces
 * an empty response marked with error code -1. Any other code, an empty reply or an exception
 * leaves the result null. A non-cancelable progress dialog covers the call, and the Observer
 * receives the result.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.sellanor.http.HttpCall;
import com.sellanor.modelclasses.DmClientResponse;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetClientDataAsyncTask extends AsyncTask<String, Void, DmClientResponse> {

    private ProgressDialog mProgressDialog;
    private DelegatedObservable mObservable = new DelegatedObservable();
    private Context mContext;
    private HttpCall mHttpCall;

    /**
     * Holds the data object of the most recent reply with code "1"; only doInBackground writes it.
     */
    private JSONObject mJSONObjectData;
    /**
     * Only key of the request body, set from params[0].
     */
    private final String mSTRKeyMeditabId = "meditab_id";


    public GetClientDataAsyncTask(Observer observer, Context context) {
        mObservable.addObserver(observer);
        this.mContext = context;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected DmClientResponse doInBackground(String... params) {
        try {
            JSONObject jsonObject = getURLResponse(getURLRequest(params));
            Log.d("After get", "After get");
            DmClientResponse dmClientResponse = null;
            if (null != jsonObject) {
                // A numeric code 1 also reads as "1" through getString; a missing code key throws
                // and the method returns null.
                if (jsonObject.getString("code").equals("1")) {
                    mJSONObjectData = jsonObject.getJSONObject("data");
                    dmClientResponse = new GsonBuilder().create().fromJson(mJSONObjectData.toString(), DmClientResponse.class);
                } else if (jsonObject.getString("code").equals("-1")) {
                    dmClientResponse = new DmClientResponse();
                    dmClientResponse.setErrorCode("-1");
                }
            }
            return dmClientResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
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
        // Back press and outside touches are ignored, so only onPostExecute removes the dialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(DmClientResponse result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        // The flag must be set or notifyObservers returns without calling the observer.
        mObservable.setChanged();
        mObservable.notifyObservers(result);
    }

    private JSONObject getURLRequest(String... params) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject();
            // With no params, index 0 throws and the bare Exception rethrown here makes the result
            // null.
            jsonObject.put(mSTRKeyMeditabId, params[0]);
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
        // HttpCall returns the parsed object directly, so no brace trimming is done here.
        return mHttpCall.getJsondataForUrl("https://api.service.example:9443/api/client/information");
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
