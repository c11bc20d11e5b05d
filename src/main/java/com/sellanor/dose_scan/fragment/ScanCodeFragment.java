/*
 * Runs a camera QR scanner and turns a scanned code into dose details from the server. The camera
 * starts in onResume and stops in onPause or right after the first result, and the screen is kept
 * on from onCreate until onDetach. handleResult reports the raw text to the host, then
 * sendDoseDetails posts it to the server and parseScanDetails turns the reply into a list of
 * ScanResponseModel objects. The host receives that list with a validity flag and message, or an
 * error dialog offers its back-to-login action.
 */
package com.sellanor.dose_scan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.squareup.okhttp.Request;
import com.sellanor.dose_scan.callback.ScanDoseCallback;
import com.sellanor.dose_scan.helper.MedScannerView;
import com.sellanor.dose_scan.mapper.DoseRequestMapper;
import com.sellanor.dose_scan.model.ScanResponseModel;
import com.sellanor.global.Global;
import com.sellanor.utils.Utils;
import com.sellanor.mrx.R;
import com.sellanor.network.HttpCall;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeFragment extends Fragment
        implements MedScannerView.ResultHandler {

    private ScanDoseCallback scanDoseCallback;
    private Context context;
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    private MedScannerView zXingScannerView;
    /**
     * Mirrors the last value given to setFlash through toggleFlash. It starts false.
     */
    private boolean isFlashOn = false;


    public ScanCodeFragment() {

    }


    public static ScanCodeFragment newInstance() {
        ScanCodeFragment scanCodeFragment = new ScanCodeFragment();
        // An empty argument Bundle is attached; the scanner needs no inputs.
        scanCodeFragment.setArguments(new Bundle());

        return scanCodeFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept on while scanning, and onDetach clears the same flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scanner view is the whole layout. It is built with the context stored in onAttach,
        // which runs first.
        zXingScannerView = new MedScannerView(context);
        return zXingScannerView;
    }


    @Override
    public void onResume() {
        super.onResume();

        Calendar calendar = Calendar.getInstance();
        System.out.println("current: " + calendar.getTime());

        TimeZone tz = calendar.getTimeZone();

        // This is the current offset including daylight saving. For UTC+05:30, offsetMillis is
        // 19800000 ms, which is 330 minutes, giving offsetHours 5 and offsetMins 30. West of UTC
        // both parts are negative, for example -210 minutes gives -3 and -30.
        int offsetMillis = tz.getRawOffset();
        if (tz.inDaylightTime(new Date()))
            offsetMillis += tz.getDSTSavings();

        int minsOffset = offsetMillis / 1000 / 60;
        int offsetHours = minsOffset / 60;
        int offsetMins = minsOffset % 60;

        System.out.println("offset hours: " + offsetHours);
        System.out.println("offset mins: " + offsetMins);

        // Subtracts the offset to move the calendar from local time to UTC. For UTC+05:30, 15:00
        // becomes 09:30.
        calendar.add(Calendar.HOUR_OF_DAY, -offsetHours); // timezone offset
        calendar.add(Calendar.MINUTE, -offsetMins); // timezone offset

        char sign = '-';

        // Zero and positive hours give '+' and negative hours give '-'. With the example above the
        // printed label is UTC+0530.
        if (offsetHours == Math.abs(offsetHours))
            sign = '+';

        System.out.println("UTC" + sign + String.format("%02d", Math.abs(offsetHours)) + String.format("%02d", Math.abs(offsetMins)));

        // Results are routed to handleResult before the camera starts. Only QR codes are decoded
        // and autofocus is turned off.
        zXingScannerView.setResultHandler(this);
        zXingScannerView.setFocusable(false);
        List<BarcodeFormat> listBarcodeFormats = new ArrayList<>(1);
        listBarcodeFormats.add(BarcodeFormat.QR_CODE);
        zXingScannerView.setFormats(listBarcodeFormats);
        zXingScannerView.setAutoFocus(false);
        // The camera restarts on every resume, including after a scan stopped it.
        zXingScannerView.startCamera();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground.
        zXingScannerView.stopCamera();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity does not implement ScanDoseCallback.
        scanDoseCallback = (ScanDoseCallback) getActivity();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void handleResult(Result rawResult) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // A 100 ms vibration confirms the scan.
        vibrator.vibrate(100);

        Log.v(TAG, rawResult.getText());
        Log.v(TAG, rawResult.getBarcodeFormat().toString());
        Log.v(TAG, rawResult.toString());
        // Stopping the camera here means each code is handled once; scanning resumes only on the
        // next onResume.
        zXingScannerView.stopCamera();

        // The host gets the raw QR text before the network lookup starts, so it has the code even
        // if the lookup fails.
        scanDoseCallback.onQRCodeScanned(rawResult.getText());

        sendDoseDetails(rawResult);
    }


    private void sendDoseDetails(Result rawResult) {
        String jsonObjectStr = null;
        try {
            // If the mapper throws, the try-again toast shows first. Because the string is still
            // null, the invalid-code toast follows and no request is sent.
            jsonObjectStr = DoseRequestMapper.generateJSONObject(rawResult.getText());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.try_again, Toast.LENGTH_SHORT).show();
        }
        // A null result from the mapper itself is treated the same way.
        if (jsonObjectStr == null) {
            Toast.makeText(context, R.string.invalid_qr_code, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            HttpCall.getHttpResponse(Global.DOSE_URL + "?op=F_EmarGetDoses", context,
                    jsonObjectStr, new HttpCall.HttpCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                            // getMessage can be null. The logging call is wrapped so any exception
                            // it raises is only printed inside the callback.
                            try {
                                Log.e("Get Dose Error", e.getMessage());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(String stringResponse) throws IOException, JSONException {
                            parseScanDetails(stringResponse);
                        }

                        @Override
                        public void onNoActiveInternet(Request request) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.try_again, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Toast.makeText(context, R.string.try_again, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the server's error text with a single button that hands control to the host's
     * onBackToLoginClicked.
     */
    private void generateDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error);
        builder.setPositiveButton(R.string.back_to_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scanDoseCallback.onBackToLoginClicked();
            }
        });
        builder.setMessage(errorMessage);
        builder.create().show();
    }


    private void parseScanDetails(String stringResponse) {
        int errorCode;
        String errorMessage = "Unknown error occurred.";
        // The body is trimmed to the outermost braces, as in the note screen. Without both "{" and
        // "}" it is taken as empty, which fails parsing below and is reported as an invalid code.
        stringResponse = Utils.jsonBody(stringResponse);
        try {
            JSONObject jsonObject = new JSONObject(stringResponse);
            // If either header key is missing, errorCode is forced to 0 even when getInt
            // succeeded. The reply is then read as success and parsing goes on to emarDoseDetails.
            try {
                errorCode = jsonObject.getInt("mRxErrorCode");
                errorMessage = jsonObject.getString("mRxErrorDesc");
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = 0;
            }
            // A non-zero code can only come from a reply where both keys were read, so the dialog
            // shows mRxErrorDesc from that reply.
            if (errorCode == 0) {
                // A missing emarDoseDetails array throws JSONException and ends in the
                // invalid-code toast.
                JSONArray jsonArray = jsonObject.getJSONArray("emarDoseDetails");

                Gson gson = new Gson();
                Type type = new TypeToken<List<ScanResponseModel>>() {
                }.getType();
                // Gson maps each JSON array element to one ScanResponseModel, in order.
                List<ScanResponseModel> listScanResponseModel = gson.fromJson(jsonArray.toString(), type);

                // Validity and message are taken from the first dose entry. An empty list makes
                // get throw, which the catch below reports as an invalid code.
                ScanResponseModel scanResponseModel = listScanResponseModel.get(0);
                Log.d("Allow_To_Take", scanResponseModel.getIsValid());
                errorMessage = scanResponseModel.getmRxErrorDesc();
                // Only "Y", in any letter case, counts as valid: "y" is valid, while "N" or any
                // other value is not.
                boolean isValid = scanResponseModel.getIsValid().equalsIgnoreCase("Y");
                scanDoseCallback.onScannedDoseDetailsReceived(listScanResponseModel,
                        isValid, errorMessage);
            } else {
                generateDialog(errorMessage);
            }
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.invalid_qr_code, Toast.LENGTH_SHORT).show();
        }
    }


    public void toggleFlash() {
        if (!isFlashOn) {
            isFlashOn = true;
            zXingScannerView.setFlash(true);
        } else {
            isFlashOn = false;
            zXingScannerView.setFlash(false);
        }
    }


}
