/*
 * Fetches one employee's profile off the UI thread and publishes it as the shared
 * EmployeeInfoModel instance. onPreExecute shows a progress dialog; doInBackground builds a SOAP
 * body from the numeric id in params[0], sends it through HttpCall, trims the reply to its JSON
 * object and parses it. onPostExecute then dismisses the dialog and passes the result string to
 * the observer given to the constructor. Observers receive "0" on success, the server's
 * mRxErrorDesc text otherwise, or null if any step threw.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.sellanor.global.Global;
import com.sellanor.http.HttpCall;
import com.sellanor.modelclasses.EmployeeInfoModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetEmployeeProfileAsyncTask extends AsyncTask<String, Void, String>
{
	private HttpCall httpCall;
	private ProgressDialog progress;
	private DelegatedObservable observable = new DelegatedObservable();
	private Context context;
	private String strResponse;

	public GetEmployeeProfileAsyncTask(Observer observer, Context context)
	{
		// adding observer to notify
		observable.addObserver(observer);
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// for progress bar
		progress = new ProgressDialog(context);
		progress.setMessage(context.getResources().getString(R.string.loading));
		progress.show();
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			JSONObject response = getLoginResponse(getLoginRequest(params));
			Log.d("After get", "After get");
			// The code is compared as text, ignoring case, and only "0" counts as success. In that
			// case the first element of the empProfile array is mapped by Gson onto
			// EmployeeInfoModel and stored with setInstance.
			if (response != null && response.getString("mRxErrorCode").equalsIgnoreCase("0"))
			{
				JSONObject jsonObject = response.getJSONArray("empProfile").getJSONObject(0);
				EmployeeInfoModel.getInstance();
				EmployeeInfoModel.setInstance(new GsonBuilder().create().fromJson(jsonObject.toString(), EmployeeInfoModel.class));
				strResponse = response.getString("mRxErrorCode");
				Log.d("HpProgileAsyncTask", strResponse);
			}
			else
			{
				strResponse = response.getString("mRxErrorDesc");
				Log.d("HpProfileAsynTask", strResponse);
			}
			return strResponse;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String response)
	{
		super.onPostExecute(response);
		progress.dismiss();
		// setting observable change and notify them of same
		observable.setChanged();
		observable.notifyObservers(response);
	}

	/**
	 * Observable.setChanged is protected, and the enclosing task is not a subclass, so this nested
	 * class re-declares it public. Without setChanged, notifyObservers in onPostExecute would call
	 * no observer.
	 */
	class DelegatedObservable extends Observable
	{
		@Override
		public void setChanged()
		{
			super.setChanged();
		}

		@Override
		public void clearChanged()
		{
			super.clearChanged();
		}
	}

	private String getLoginRequest(String... params) throws Exception
	{
		try
		{
			// Creating SOAP request
			return String.format(Global.SOAP_STARTING_STRING + "<F_EmployeeProfile xmlns=\"http://tempuri.org/\"><intEmpId>%d</intEmpId></F_EmployeeProfile>" + Global.SOAP_ENDING_STRING, Integer.parseInt(params[0]));
		}
		catch (Exception e)
		{
			// Integer.parseInt on a non-numeric id, e.g. "12a", or a missing params[0] lands here.
			// The plain Exception reaches the catch in doInBackground, and the observer gets null.
			throw new Exception();
		}
	}

	private JSONObject getLoginResponse(String request) throws Exception
	{
		// making HTTP connection to get the response
		httpCall = new HttpCall(request, context, Global.GET_EMPLOYEE_DETAILS, 1);
		Log.d("before get", "before get");
		String response = httpCall.getJsondata();
		// creating valid JSON
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")) + "}";
		return new JSONObject(response);
	}
}
