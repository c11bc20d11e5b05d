/*
 * Loads two front-end settings from the server in the background and reports them to one observer
 * as a single comma-joined string. onPreExecute shows a non-cancelable dialog. doInBackground
 * sends a SOAP request with no arguments through HttpCall, cuts the reply down to its JSON object,
 * and reads the dose flag and the timeout. onPostExecute dismisses the dialog and notifies the
 * observer; any exception in building, sending or parsing yields null instead.
 */
package com.sellanor.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sellanor.global.Global;
import com.sellanor.http.HttpCall;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GetFrontEndParameteresAsyncTask extends AsyncTask<String, Void, String>
{
	private HttpCall httpCall;
	private ProgressDialog progress;
	private DelegatedObservable observable = new DelegatedObservable();
	private Context context;
	private String strTakeDoseFlag;
	private int intTimeOutInMinutes;

	public GetFrontEndParameteresAsyncTask(Observer observer, Context context)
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
		progress.setMessage("Initializing...");
		// Back presses cannot close the dialog, so it stays up until onPostExecute dismisses it.
		progress.setCancelable(false);
		progress.show();
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			String request = getFrontEndParameteresRequest(params);
			Log.d("Before get", "Before get");
			JSONObject response = getFrontEndParameteresResponse(request);
			Log.d("After get", "After get");
			if (response != null)
			{
				strTakeDoseFlag = response.getString("mRxTakeDoseFlag");
				intTimeOutInMinutes = response.getInt("mRxTimeOutInMinutes");
			}

			// Joins the two values as flag then minutes, e.g. mRxTakeDoseFlag "1" and
			// mRxTimeOutInMinutes 20 give "1,20". Observers must split on the comma and read the
			// parts in that order.
			return strTakeDoseFlag + "," + intTimeOutInMinutes;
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

	private String getFrontEndParameteresRequest(String... params) throws Exception
	{
		try
		{
			// Creating SOAP request
			return String.format(Global.SOAP_STARTING_STRING + "<F_GetFrontEndParameters xmlns=\"http://tempuri.org/\">" +
					"</F_GetFrontEndParameters>" + Global.SOAP_ENDING_STRING);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception();
		}
	}

	private JSONObject getFrontEndParameteresResponse(String request) throws Exception
	{
		// making HTTP connection to get the response
		httpCall = new HttpCall(request, context, Global.GET_FRONT_END_PARAMETERS, 0);
		Log.d("before get", "before get");
		String response = httpCall.getJsondata();
		// creating valid JSON
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")) + "}";
		// The text from the first "{" up to, but not including, the last "}" is kept and a "}"
		// appended, e.g. "<s>{"a":1}</s>" becomes "{"a":1}". A reply with no "{" makes substring
		// throw, and the observer gets null.
		JSONObject objJson = new JSONObject(response);
		Log.d("JSON RESPONSE", objJson.toString());
		return objJson;
	}
}
