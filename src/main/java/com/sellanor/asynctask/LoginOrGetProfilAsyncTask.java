/*
 * Sends a user name, password and device id to one of two login operations, or reloads a profile
 * by patient id, as chosen by the isGetProfile flag given to the constructor. The parsed reply is
 * stored as the shared PatientInfoModel instance. getLoginRequest and getLoginResponse branch on
 * the same two flags, so the SOAP body and the HttpCall endpoint always match. onPostExecute hands
 * the observer mRxErrorCode as text, or null after any exception; setisoldlogin must be called
 * before execute, because the background thread reads that flag.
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
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class LoginOrGetProfilAsyncTask extends AsyncTask<String, Void, String>
{
	private HttpCall httpCall;
	private ProgressDialog progress;
	private DelegatedObservable observable = new DelegatedObservable();
	private Context context;
	/**
	 * Fixed at construction. When true, the request is F_Profile with params[0] only, and no
	 * progress dialog is shown.
	 */
	private boolean isGetProfile;
	private boolean isoldlogin;

	public void setisoldlogin(boolean isoldlogin)
	{
		this.isoldlogin = isoldlogin;
	}

	public LoginOrGetProfilAsyncTask(Observer observer, Context context, boolean isGetProfile)
	{
		// adding observer to notify
		observable.addObserver(observer);
		this.context = context;
		this.isGetProfile = isGetProfile;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// for progress bar
		if (!isGetProfile)
		{
			// The dialog is created only in login mode, so onPostExecute must test the same flag
			// before dismissing it or it would touch a null field.
			progress = new ProgressDialog(context);
			progress.setMessage(context.getString(R.string.authenticating));
			progress.show();
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			JSONObject response = getLoginResponse(getLoginRequest(params));
			Log.d("After get", "After get");
			PatientInfoModel.getInstance();
			if (response != null)
			{
				PatientInfoModel.setInstance(new GsonBuilder().create().fromJson(response.toString(), PatientInfoModel.class));
			}
			// getInt reads a numeric or numeric-string code, e.g. "0" becomes 0 and then "0"
			// again. The model above has already been replaced even when this code reports an
			// error.
			return String.valueOf(response.getInt("mRxErrorCode"));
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
		if (!isGetProfile)
		{
			progress.dismiss();
		}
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

	// escapes a value for use as XML element text; null stays null
	private static String escapeXml(String value)
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private String getLoginRequest(String... params) throws Exception
	{
		try
		{
			// Creating SOAP request
			if (isGetProfile)
			{
				return String.format(Global.SOAP_STARTING_STRING + "<F_Profile  xmlns=\"http://tempuri.org/\"><strPatientId>%s</strPatientId></F_Profile >" + Global.SOAP_ENDING_STRING, escapeXml(params[0]));
			}
			else if (isoldlogin)
			{
				// F_Login
				return String.format(Global.SOAP_STARTING_STRING + "<F_Login xmlns=\"http://tempuri.org/\"><strUserName>%s</strUserName><strPassword>%s</strPassword><strUDID>%s</strUDID></F_Login>" + Global.SOAP_ENDING_STRING, escapeXml(params[0]), escapeXml(params[1]), escapeXml(params[2]));
			}
			else
			{
				// Used when isoldlogin is false. It sends the same three escaped fields as F_Login
				// plus securityFlag true, and goes to Global.LOGIN_FUNCTION.
				return String.format(Global.SOAP_STARTING_STRING + "<LoginAfterSecurity xmlns=\"http://tempuri.org/\"><strUserName>%s</strUserName><strPassword>%s</strPassword><strUDID>%s</strUDID><securityFlag>true</securityFlag></LoginAfterSecurity>" + Global.SOAP_ENDING_STRING, escapeXml(params[0]), escapeXml(params[1]), escapeXml(params[2]));
			}
		}
		catch (Exception e)
		{
			throw new Exception();
		}
	}

	private JSONObject getLoginResponse(String request) throws Exception
	{
		// making HTTP connection to get the response
		if (isGetProfile)
		{
			httpCall = new HttpCall(request, context, Global.GET_PROFILE, 1);
		}
		else if (isoldlogin)
		{
			httpCall = new HttpCall(request, context, Global.LOGIN_FUNCTION_BC, 3);
		}
		else
		{
			httpCall = new HttpCall(request, context, Global.LOGIN_FUNCTION, 3);
		}
		Log.d("before get", "before get");
		String response = httpCall.getJsondata();
		Log.d("", "=== getLoginResponse length: " + response.length());
		// creating valid JSON
		response = response.substring(response.indexOf("{"), response.lastIndexOf("}")) + "}";
		// The cut-down text runs from the first "{" to the last "}", e.g. "<s>{"a":1}</s>" becomes
		// "{"a":1}". A reply with no "{" throws, and the observer gets null.
		return new JSONObject(response);
	}
}
