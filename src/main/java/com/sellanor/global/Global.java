/*
 * Holds app-wide constants and mutable static state: server addresses, SOAP method names,
 * preference keys, session values and shared ID lists. Alongside them sit stateless helpers for
 * dialogs, connectivity checks, device identifiers, bitmap conversion and date and time
 * reformatting. getPassword depends on the version held in mRxVersion, so a call to setmRxVersion
 * changes how later passwords are encoded. HttpCall reads URL, STORE_URL, URL_SOAP and
 * SHARED_PREF_KEY from here. None of the static fields is synchronized.
 */
package com.sellanor.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.sellanor.fragments.DashboardFragment;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class Global {

	public static final String FORGOT_PASSWORD = "ForgotAfterSecurity";

	public static final String CHANGE_PASSWORD = "F_ChangePassword_security";

	public static final String LOGIN_FUNCTION = "LoginAfterSecurity";

	public final static String ADD_NEW_DEVICE = "AddNewDeviceAfterSecurity";

	public final static String REGISTER = "RegisterAfterSecurity";

	public static final String TEST_URL = "http://test-server.example/mrx/mRx.asmx";

	/**
	 * Address for JSON requests: HttpCall posts here when it is built with a JSONObject and
	 * getJsondata is called.
	 */
	public static final String URL = "https://secure-api.example:9443";

	/**
	 * Namespace prefix of the SOAPAction header; HttpCall appends the function name to it.
	 */
	public static final String URL_SOAP = "http://tempuri.org/";

	public static final String REGISTER_BC = "F_Register";	

	public static final String LOGIN_FUNCTION_BC = "F_Login";	

	public static final String FORGOT_CHANGE_PASSWORD_BC = "F_Forgot_Change_Password";

	public static final String ADD_NEW_DEVICE_BC = "F_AddNewDevice";

	/**
	 * Empty until assigned at run time; HttpCall posts every SOAP request here, so it must hold a
	 * URL before such a call.
	 */
	public static String STORE_URL = "";

	public static String DOSE_URL;

	public static final String SEND_MESSAGE = "F_Message";

	public static final String	GET_PATIENT_PROFILE = "F_PatientProfile";

	public static final String GET_EMPLOYEE_DETAILS = "F_EmployeeProfile";

	public static final String GET_PROFILE = "F_Profile";

	public static final String SEND_REFILL_REQUEST = "F_RefillRequest";

	public static final String GET_EMPLOYEE_LIST = "F_Employees";

	public static final String UPDATE_PATIENT_INFO = "F_UpdateInfo";

	public static final String GET_OTHER_DETAILS = "F_OtherDetails";

	public static final String GET_DRUG_INFO = "F_DrugInfo";

	public static final String SAVE_PATIENT_IMAGE = "F_SavePatientImage";

	public static final String GET_VERSION_INFO = "F_Version";

	public static final String GET_FRONT_END_PARAMETERS = "F_GetFrontEndParameters";

	public static String USERNAME = "";

	public static String PASSWORD = "";

	/**
	 * Name of the preferences file that holds the store URL, the token and the front-end parameters.
	 */
	public static final String SHARED_PREF_KEY = "STORE_URL";
 
	public static final String STORE_URL_KEY = "urlKey"; 

	public static final String CLOSE_SCREEN_AFTER_MILLIS_KEY = "closeScreenAfterMillis";

	public static final String TAKE_DOSE_FLAG_KEY = "takeDoseFlag";

	private static boolean isConnected;

	public static String TAKE_DOSE_FLAG = "N";

	/**
	 * 1000 * 60 * 15 = 900000 milliseconds, which is 15 minutes; it is public and not final, so it
	 * can be replaced at run time.
	 */
	public static long CLOSE_SCREEN_AFTER_MILLIS = 1000 * 60 * 15;

	/**
	 * Read by getPassword: with the default "1.2", passwords are URL-encoded, and setting a
	 * version below 1.2 turns the encoding off.
	 */
	private static String mRxVersion = "1.2";

	public static String getmRxVersion() {
		return mRxVersion;
	}

	public static void setmRxVersion(String mRxVersion) {
		Global.mRxVersion = mRxVersion;
	}

	/**
	 * Compares dotted versions part by part as numbers, so "1.10" is later than "1.2"; a missing
	 * part counts as 0.
	 */
	public static int compareVersions(String version, String other) {
		// The dot is escaped because split takes a regular expression; a part that is not an
		// integer after trimming throws NumberFormatException.
		String[] parts = version.split("\\."), otherParts = other.split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			// Only the sign of the first unequal pair decides. For example, "1.2" against "1.2.0"
			// compares 1 with 1, 2 with 2, then 0 with 0, so it returns 0.
			int result = Integer.compare(i < parts.length ? Integer.parseInt(parts[i].trim()) : 0,
					i < otherParts.length ? Integer.parseInt(otherParts[i].trim()) : 0);
			if (result != 0)
				return result;
		}
		return 0;
	}

	/**
	 * Static lists shared by all callers for the life of the process.
	 */
	public static ArrayList<String> tempArrIds = new ArrayList<String>();
	
	public static ArrayList<String> arrRxIds = new ArrayList<String>();

	private HashSet<String> hashRxIds = new HashSet<String>();
	
	/**
	 * Opens a SOAP 1.1 envelope up to and including the Body start tag; together with
	 * SOAP_ENDING_STRING it brackets a request body.
	 */
	public static String SOAP_STARTING_STRING = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";

	public static String SOAP_ENDING_STRING = "</soap:Body></soap:Envelope>";

	/**
	 * The view must already have a non-zero width and height, since Bitmap.createBitmap rejects
	 * zero sizes. The background, or white when there is none, is painted first so transparent
	 * areas are filled in the copy.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

	public static void alertBox(String title, String message,
			Context context) {
		try {
			// Dialog with the message, a bold title and one bold Close button that only dismisses
			// it; back or an outside touch also cancels it.
			new AlertDialog.Builder(context)
					.setMessage(message)
					.setTitle(Html.fromHtml("<b>" + title + "</b>"))
					.setCancelable(true)

					.setNeutralButton(
							Html.fromHtml("<b>"
									+ context.getResources().getString(
											R.string.close) + "</b>"),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();

								}

							}).show();
		} catch (WindowManager.BadTokenException e) {
			// BadTokenException is thrown when the context's window is no longer valid, such as a
			// finished activity; it is logged here instead of crashing.
			Log.e("", "BAD Window Token" + e.getMessage());
		} catch (Exception e) {
			Log.e("", "BAD Window Tocken" + e.getMessage());
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Checks Wi-Fi, then mobile data, then the active network, and returns true at the first
		// one reported connected. It returns false only when all three are missing or
		// disconnected.
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo != null && networkInfo.isConnected())
			return true;

		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (networkInfo != null && networkInfo.isConnected())
			return true;
		networkInfo = connMgr.getActiveNetworkInfo();

		if(networkInfo != null && networkInfo.isConnected())
		{
			return true;
		}
		
		return false;
	}

	// Get Mac address for a particular Deviced.

	public static String getMacAddress(Context context) {
		WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wimanager.getConnectionInfo().getMacAddress();
	}

	public static String getDeviceId(Context context) {

		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 

	}

	public static Bitmap toBitmap(String encodedImage) {
		// Invalid Base64 text throws IllegalArgumentException; bytes that are not a decodable
		// image make decodeByteArray return null.
		byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString,0, decodedString.length);
	}

	public static String dateMDY(String date) {
		// Reads yyyy-MM-dd and writes MM/dd/yy with a two-digit year, using the default locale and
		// time zone. Unparseable text returns an empty string rather than throwing.
		SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yy");

		SimpleDateFormat spf1 = new SimpleDateFormat("yyyy-MM-dd");

		Date newDate;
		try {
			newDate = spf1.parse(date);

			date = spf.format(newDate);

		} catch (ParseException e) {

			e.printStackTrace();

			return "";
		}

		return date;
	}
	public static String dateYMD(String date) {
		// The reverse of dateMDY for a four-digit year: MM/dd/yyyy in, yyyy-MM-dd out, and an
		// empty string when parsing fails.
		SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy");

		SimpleDateFormat spf1 = new SimpleDateFormat("yyyy-MM-dd");

		Date newDate;
		try {
			newDate = spf.parse(date);

			date = spf1.format(newDate);

		} catch (ParseException e) {

			e.printStackTrace();

			return "";
		}

		return date;
	}
	public static String dateYMD2(String date) {
		// Same as dateYMD but reads a two-digit year. SimpleDateFormat places it within about 80
		// years before and 20 years after the current date.
		SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yy");

		SimpleDateFormat spf1 = new SimpleDateFormat("yyyy-MM-dd");

		Date newDate;
		try {
			newDate = spf.parse(date);

			date = spf1.format(newDate);

		} catch (ParseException e) {

			e.printStackTrace();

			return "";
		}

		return date;
	}


	public static long toEpoch(String date,String time) {
		// Pads the text to the pattern below: a time of "07:45" becomes " 07:45:00.000000" after
		// the date. The fraction adds nothing, and the result depends on the device time zone.
		date+=" "+time+":00.000000";
		long epoch = 0;
		
		SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS"); 

		Date newDate;
		try {
			newDate = spf.parse(date);
			epoch = newDate.getTime();

			spf.format(newDate);

		} catch (ParseException e) {

			e.printStackTrace();

			// epoch is still 0 here, so a bad date or time gives 0 rather than an exception.
			return epoch;
		}

		return epoch;
	}

	public static String dateYMD(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(date);

	}
	public static String timeHHMMA( String time)

	{

		// Converts HH:mm to 12-hour text: "14:30" becomes "14:30:00" and then "2:30PM", with the
		// AM/PM marker taken from the default locale.
		SimpleDateFormat _24HourSDF = new SimpleDateFormat(
				"HH:mm:ss");

		SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mma");

		// If parsing fails, this current-time value is the one formatted, so the caller gets the
		// present time instead of an error.
		Date _24HourDt = new Date();

		try {
			_24HourDt = _24HourSDF.parse(time+":00");
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return _12HourSDF.format(_24HourDt);

	}

	public static Date toDate(String date) {
		SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
		Date newDate = new Date();

		try {
			newDate = spf.parse(date);
			
		} catch (ParseException e) {

			e.printStackTrace();

			// Unlike the string helpers, which return an empty string, this returns null for text
			// that is not yyyy-MM-dd, so callers must check for null.
			return null;
		}

		return newDate;
	}

	public static String getPassword(String password) {

		// Versions compare as numbers, so "1.10" counts as later than "1.2" and is encoded.
		if (compareVersions(getmRxVersion(), "1.2") >= 0) {
			try {
				// Form encoding: a space becomes + and characters such as & become percent
				// escapes, so "a&b" turns into "a%26b".
				password = (URLEncoder.encode(password, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

     	return password;
	}

	/*
	 * Show alert box with text button
	 */
	public static void alertBoxToDashboard(String title, String message,
			Context context) {

		// The cast runs before the try, so a context that does not implement Callback throws
		// ClassCastException to the caller instead of being logged.
		final Callback callback = (Callback) context;	

		try {
			new AlertDialog.Builder(context)
			.setMessage(message)
			.setTitle(Html.fromHtml("<b>" + title + "</b>"))
			.setCancelable(true)

			.setNeutralButton(Html.fromHtml("<b>"+context.getResources()
					.getString(R.string.close) + "</b>"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Only a title exactly equal to "Alert" (case-sensitive) loads a new
							// DashboardFragment after dismissing; any other title only dismisses.
							if (title.equals("Alert")) {

								dialog.dismiss();
								callback.loadFragment(DashboardFragment.newInstance(false), true);

							} else {
								dialog.dismiss();
							}

						}

					}).show();
		} catch (WindowManager.BadTokenException e) {
			Log.e("", "BAD Window Token" + e.getMessage());
		} catch (Exception e) {
			Log.e("", "BAD Window Tocken" + e.getMessage());
		}
	}

}
