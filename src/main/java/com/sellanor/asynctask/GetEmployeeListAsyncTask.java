/*
 * Loads the employee list through a SOAP call that takes no arguments. The reply's JSON is cut out
 * and parsed. With error code 0 it replaces the shared EmployeeListModel instance; otherwise the
 * current instance only gets an error description. Observers then receive mRxErrorCode as a
 * string, so they learn the outcome from the code and find the list or the error text in
 * EmployeeListModel. Any exception yields null.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.sellanor.global.Global;
import com.sellanor.http.HttpCall;
import com.sellanor.modelclasses.EmployeeListModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetEmployeeListAsyncTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progress;
    private DelegatedObservable observable = new DelegatedObservable();
    private Context context;
    private HttpCall httpCall;

    public GetEmployeeListAsyncTask(Observer observer, Context context) {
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
            EmployeeListModel.getInstance();
            Log.d("After get", "After get");
            // Only a zero code replaces the shared model; any other code keeps the current
            // instance and sets its description, falling back to a fixed message when the reply
            // has none.
            if (null != jsonObject && jsonObject.getInt("mRxErrorCode") == 0) {
                EmployeeListModel.setInstance(new GsonBuilder().create().fromJson(jsonObject.toString(), EmployeeListModel.class));
            } else {
                EmployeeListModel.getInstance().setmRxErrorDesc(
                        jsonObject != null && jsonObject.has("mRxErrorDesc")
                        ? jsonObject.getString("mRxErrorDesc") : "Error occurred. Please try again.");
            }
            // Both branches return the code as text; if no object came back this throws and the
            // result becomes null.
            return jsonObject.getString("mRxErrorCode");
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
        // setChanged is required before notifyObservers, which ignores observers when the flag is
        // clear.
        observable.notifyObservers(result);
    }

    /**
     * Takes no input: any params given to execute are ignored, and the body is a self-closing
     * F_Employees element.
     */
    private String getLoginRequest(String... params) throws Exception {
        try {
            return String
                    .format(Global.SOAP_STARTING_STRING
                                    + "<F_Employees xmlns=\"http://tempuri.org/\"/>"
                                    + Global.SOAP_ENDING_STRING);
        } catch (Exception e) {
            throw new Exception();
        }
    }


    private JSONObject getLoginResponse(String strRequest) throws Exception {
        String strResponse = null;
        httpCall = new HttpCall(strRequest, context,
                Global.GET_EMPLOYEE_LIST, 3);
        // send request to web service and get the response
        Log.d("before get", "before get");
        strResponse = httpCall.getJsondata();
        // Trims to the first '{' through the character before the last '}', then adds '}' back,
        // e.g. x{"a":[]}y gives {"a":[]}; a reply with no '{' throws and the task reports null.
        strResponse = strResponse.substring(strResponse.indexOf("{"), strResponse.lastIndexOf("}"));
        strResponse = strResponse + "}";
        return new JSONObject(strResponse);
    }

    /**
     * Widens Observable's protected setChanged and clearChanged so the task can call them on its
     * field.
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
