/*
 * Shows the scanned dose details and lets the user take, postpone or refuse the dose. It posts the
 * choice to the dose service and then moves the host activity on. onCreate turns the dose list
 * into transaction IDs, and every save sends one status and one note per ID. Take (after
 * confirmation) and postpone post F_EmarSendMessage through DoseSaveActionMapper. Refuse asks for
 * a reason, posts F_SaveNote through DoseSaveNoteMapper and, on success, sends a second message
 * carrying that reason. While the view exists, the activity's inactivity alert is armed through
 * setScanned and resetCallback.
 */
package com.sellanor.dose_scan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.sellanor.dose_scan.activity.DoseScanActivity;
import com.sellanor.dose_scan.callback.ScanDoseCallback;
import com.sellanor.dose_scan.mapper.DoseSaveActionMapper;
import com.sellanor.dose_scan.mapper.DoseSaveNoteMapper;
import com.sellanor.dose_scan.mapper.DoseSendMessageMapper;
import com.sellanor.dose_scan.model.ScanResponseModel;
import com.sellanor.global.Global;
import com.sellanor.utils.Utils;
import com.sellanor.mrx.R;
import com.sellanor.network.HttpCall;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoseActionFragment extends Fragment {

    private ScanDoseCallback scanDoseCallback;
    private Context context;
    private String strQRCodeContent, strErrorDesc;
    private List<ScanResponseModel> listScanResponseModel;
    private static final String DOSE_DETAIL = "dose_details";
    private static final String QR_CODE = "qr_code";
    private static final String ERROR_DESC = "error_desc";
    /**
     * One transaction ID per dose, in list order; the status and note arrays are built at the same
     * length, so index x always refers to the same dose.
     */
    private String[] arrTranID;
    boolean isResetAction = false;

    public static DoseActionFragment newInstance(List<ScanResponseModel> listScanResponseModel, String strQRCode, String strErrorDesc) {

        DoseActionFragment fragment = new DoseActionFragment();
        Bundle args = new Bundle();
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable(DOSE_DETAIL, (Serializable) listScanResponseModel);
        args.putString(QR_CODE, strQRCode);
        args.putString(ERROR_DESC, strErrorDesc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listScanResponseModel = (List<ScanResponseModel>) getArguments().getSerializable(DOSE_DETAIL);
            strQRCodeContent = getArguments().getString(QR_CODE);
            strErrorDesc = getArguments().getString(ERROR_DESC);

            // arrTranID is filled only when arguments exist, and every button handler reads it.
            parseDoseDetail();
        }
    }

    private void parseDoseDetail() {
        // A list of three doses gives a three-element array of their IDs; an empty list gives an
        // empty array, so saves send empty arrays.
        arrTranID = new String[listScanResponseModel.size()];
        int count = 0;

        for (ScanResponseModel scanResponseModel : listScanResponseModel) {

            arrTranID[count] = scanResponseModel.getTranID();
            count++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Marks a dose as shown so user interaction resets the alert, then schedules the
        // nine-minute alert now. If the host is not a DoseScanActivity, the cast fails, the error
        // is printed and no alert is armed.
        try {
            ((DoseScanActivity) getActivity()).setScanned(true);
            ((DoseScanActivity) getActivity()).resetCallback();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        View rootView = inflater.inflate(R.layout.fragment_dose_action, container, false);
        Button btnTake = (Button) rootView.findViewById(R.id.btnTake);
        Button btnDontTake = (Button) rootView.findViewById(R.id.btnDontTake);
        Button btnRefuse = (Button) rootView.findViewById(R.id.btnRefuse);

        TextView txtErrorDesc = (TextView) rootView.findViewById(R.id.txtErrorDesc);
        // Shows the description the activity passed along with the dose details.
        txtErrorDesc.setText(strErrorDesc);

        btnDontTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Don't Take saves as LATER with status "N" and an empty note for each dose; on
                // success the user returns to login.
                resetDoseDetails();
            }
        });
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Take needs confirmation before anything is sent.
                showConfirmAlert();
            }
        });
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuse opens the reason dialog rather than saving at once.
                sendDoseStatus(false);
            }
        });


        return rootView;
    }

    private void showConfirmAlert() {

        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setTitle(getString(R.string.app_name));
        alertBox.setCancelable(false);
        alertBox.setMessage("Are you sure?");
        alertBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After Yes, every dose is saved with status "Y".
                sendDoseStatus(true);
            }
        });
        alertBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBox.create().show();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.context = context;
        // The host must implement ScanDoseCallback, otherwise this cast throws ClassCastException.
        scanDoseCallback = (ScanDoseCallback) getActivity();
    }


    @Override
    public void onDestroyView() {

        try {
            ((DoseScanActivity) getActivity()).setScanned(false);
            ((DoseScanActivity) getActivity()).stopCallback();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that replies arriving after detach can tell that the screen is gone.
        scanDoseCallback = null;
    }

    private void sendDoseStatus(boolean takeDose) {

        if (takeDose) {
            // One "Y" status and one empty note per transaction ID.
            int i = arrTranID.length;
            String[] strStatus = new String[i];
            String[] strNote = new String[i];

            for (int x = 0; x < i; x++) {

                strStatus[x] = "Y";
                strNote[x] = "";
            }

            saveDoseDetail(strStatus, strNote, DoseStatus.YES,"");

        } else {

            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.edt_note, null);

            final EditText edtNote = (EditText) promptsView.findViewById(R.id.edtDoseNote);

            AlertDialog.Builder reasonDialogBuilder = new AlertDialog.Builder(context);

            reasonDialogBuilder.setTitle(R.string.reason);
            reasonDialogBuilder.setView(promptsView);
            edtNote.setHint(R.string.reason_for_refusal);

            reasonDialogBuilder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The arrays are built on Submit, so the reason typed at that moment is used.
                    // The same trimmed reason goes to every dose and to the follow-up message, and
                    // an empty reason is sent as "".
                    int i = arrTranID.length;
                    String[] strStatus = new String[i];
                    String[] strNote = new String[i];

                    for (int x = 0; x < i; x++) {

                        strStatus[x] = "N";
                        strNote[x] = edtNote.getText().toString().trim();
                    }

                    saveDoseDetail(strStatus, strNote, DoseStatus.NO, edtNote.getText().toString().trim());
                }
            });

            // Cancel only closes the dialog; nothing is saved.
            reasonDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            reasonDialogBuilder.create();
            reasonDialogBuilder.show();
        }
    }

    private void resetDoseDetails() {

        int i = arrTranID.length;
        String[] strStatus = new String[i];
        String[] strNote = new String[i];

        for (int x = 0; x < i; x++) {

            strStatus[x] = "N";
            strNote[x] = "";
        }
        saveDoseDetail(strStatus, strNote, DoseStatus.LATER,"");
    }

    private void saveDoseDetail(String[] strStatus, String[] strNote, final DoseStatus doseStatus, final String strNoteTaken) {
        String body = "";
        String operation = "";

        try {

            // Refusal posts F_SaveNote through the note mapper. Take and postpone both post
            // F_EmarSendMessage through the action mapper and differ only in their statuses and in
            // how the reply is handled.
            if (doseStatus == DoseStatus.NO) {
                body = DoseSaveNoteMapper.generateJSONObject(strQRCodeContent, arrTranID, strStatus, strNote);
                operation = "?op=F_SaveNote";
            } else {
                body = DoseSaveActionMapper.generateJSONObject(strQRCodeContent, arrTranID, strStatus, strNote);
                operation = "?op=F_EmarSendMessage";
            }


        } catch (JSONException e) {
            // If building the body fails, the request still goes out with a null body.
            body = null;
            e.printStackTrace();
        }
        try {

            // The operation is appended as a query, for example Global.DOSE_URL +
            // "?op=F_SaveNote".
            HttpCall.getHttpResponse(Global.DOSE_URL + operation, context, body, new HttpCall.HttpCallback() {
                @Override
                public void onNoActiveInternet(Request request) {

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // On failure the screen stays, so the user can press a button again.
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) throws IOException, JSONException {

                    // The final doseStatus and note are captured so the reply handler knows which
                    // outcome to apply.
                    parseDoseActionResponse(response, doseStatus, strNoteTaken);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

            // A JSONException from getHttpResponse shows a try-again toast.
            Toast.makeText(context, R.string.try_again, Toast.LENGTH_SHORT).show();
        }
    }

    void parseDoseActionResponse(String response, DoseStatus doseStatus, String notes) {

        // A reply that comes after the screen was left (onDetach cleared the callback) moves no
        // screen; a refusal still sends its message.
        if (scanDoseCallback == null && doseStatus != DoseStatus.NO)
            return;
        if (isResetAction) {
            scanDoseCallback.onBackToLoginClicked();
        }
        String replyJson, strErrorDesc;

        // A reply without braces is taken as empty, which fails JSON parsing and shows the
        // try-again alert.
        replyJson = Utils.jsonBody(response);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(replyJson);
            // A missing mRxErrorDesc or mRxErrorCode throws JSONException and leads to the
            // try-again alert below.
            strErrorDesc = jsonObject.getString("mRxErrorDesc");
            int errorCode = jsonObject.getInt("mRxErrorCode");

            // Code 0 with LATER goes to login, with YES to note selection, and with NO to sending
            // the reason. Code -1 with YES shows the back-to-login error screen. Any other
            // pairing, such as -1 with NO, shows an alert with the server's description.
            if (errorCode == 0) {

                if (doseStatus == DoseStatus.LATER) {

                    scanDoseCallback.onBackToLoginClicked();
                } else if (doseStatus == DoseStatus.YES) {

                    scanDoseCallback.onDoseActionTaken();
                } else if (doseStatus == DoseStatus.NO) {
                    // This is the only success branch reachable with a null callback, and
                    // parseResponse checks for null before using it.
                    submitNote(notes);
                }

            } else if (errorCode == -1 && doseStatus == DoseStatus.YES) {

                scanDoseCallback.onErrorReceviedAfterSaving(strErrorDesc);
            } else
                Global.alertBox(context.getString(R.string.error), strErrorDesc, context);

        } catch (JSONException e) {
            e.printStackTrace();

            // Unparsable replies show a generic try-again alert in place of the server's
            // description.
            Global.alertBox(context.getString(R.string.error), context.getString(R.string.try_again), context);
        }
    }

    private void submitNote(String notes) {

        try {

            // The follow-up message carries the QR text, the code "R" and the refusal reason.
            final String body = DoseSendMessageMapper.generateJSONObject(strQRCodeContent, "R", notes);
            HttpCall.getHttpResponse(Global.DOSE_URL + "?op=F_EmarSendMessage", context,body , new HttpCall.HttpCallback() {
                @Override
                public void onNoActiveInternet(Request request) {

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // The refusal status was already saved; only the follow-up message failed.
                    Toast.makeText(context, "Note could not be saved.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) throws IOException, JSONException {

                    parseResponse(response);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * YES is a confirmed take, LATER is Don't Take, and NO is a refusal with a reason.
     */
    private enum DoseStatus {
        YES,
        LATER,
        NO
    }

    private void parseResponse(String response) {
        String replyJson = Utils.jsonBody(response);
        try {
            JSONObject jsonObject = new JSONObject(replyJson);
            // getString turns a numeric code into text, so a numeric 0 and the string "0" both
            // match.
            if (jsonObject.getString("mRxErrorCode").equals("0")) {
                Toast.makeText(context, "Details saved successfully.", Toast.LENGTH_SHORT).show();
                // The reply may arrive after onDetach has cleared the callback; then only the
                // toast shows.
                if (scanDoseCallback != null)
                    scanDoseCallback.onBackToLoginClicked();
            } else {
                Toast.makeText(context, "Note could not be saved.", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply body that does not parse shows this toast and leaves the screen as it is.
            Toast.makeText(context, "An error occurred! Please try again after sometime.", Toast.LENGTH_SHORT).show();
        }
    }

}
