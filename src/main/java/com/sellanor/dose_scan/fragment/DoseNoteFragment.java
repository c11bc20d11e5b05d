/*
 * Lets the user write a short note for doses found by a QR scan and sends it to the dose server in
 * two steps. newInstance packs the note type, QR code and scanned dose list into arguments.
 * onCreate reads them back and collects one transaction ID per dose. On submit, the note is first
 * posted as a message, and only a reply with error code "0" lets the fragment save the note
 * against every transaction ID and keep a local copy in shared preferences. A successful save
 * reply hands control back to the host through onBackToLoginClicked, while failures show toasts or
 * alert boxes.
 */
package com.sellanor.dose_scan.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.sellanor.dose_scan.callback.ScanDoseCallback;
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

public class DoseNoteFragment extends Fragment {

    private static final String NOTE_TYPE = "note_type";
    private static final String QR_CODE = "qr_code";
    private static final String SCAN_RESPONSE = "scan_response";
    /**
     * Set in onAttach and used for toasts, resources, system services and preferences. The view
     * and network code assume onAttach has already run.
     */
    private Context context;
    /**
     * The host activity, cast in onAttach. The save step reports success through it.
     */
    private ScanDoseCallback scanDoseCallback;
    private EditText edtDoseNote;
    private String strNoteType, strQRCode;

    /**
     * One transaction ID per scanned dose, in list order. sendDoseStatus builds parallel arrays of
     * the same length.
     */
    private String[] arrTranID;
    private List<ScanResponseModel> listScanResponseModel;
    private SharedPreferences pref;
    /**
     * Cached copies of the first two stored note slots. restoreNotes loads them and storeNotes
     * updates them, so the next submit picks the right slot.
     */
    private String note_1, note_2;
    /**
     * Shows all stored notes, one per line.
     */
    private TextView txtNote1;


    public DoseNoteFragment() {

    }


    public static DoseNoteFragment newInstance(String strNoteType, String qrCode,
                                               List<ScanResponseModel> listScanResponseModel) {
        DoseNoteFragment fragment = new DoseNoteFragment();
        Bundle args = new Bundle();
        args.putString(NOTE_TYPE, strNoteType);
        args.putString(QR_CODE, qrCode);
        // The cast requires the list object itself to be Serializable, such as an ArrayList;
        // otherwise it throws ClassCastException here.
        args.putSerializable(SCAN_RESPONSE, (Serializable) listScanResponseModel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and arrTranID is never built.
        if (getArguments() != null) {
            strNoteType = getArguments().getString(NOTE_TYPE);
            strQRCode = getArguments().getString(QR_CODE);
            // Unchecked cast: the Bundle gives back whatever was stored under SCAN_RESPONSE.
            listScanResponseModel = (List<ScanResponseModel>)
                    getArguments().getSerializable(SCAN_RESPONSE);
            parseDoseDetail();
        }
    }


    private void parseDoseDetail() {
        // Copies each dose's transaction ID into a same-sized array, so a list of three doses
        // gives arrTranID three entries in the same order.
        arrTranID = new String[listScanResponseModel.size()];
        int i = 0;
        for (ScanResponseModel scanResponseModel : listScanResponseModel) {
            arrTranID[i] = scanResponseModel.getTranID();
            i++;
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_note, container, false);
        edtDoseNote = (EditText) view.findViewById(R.id.edtDoseNote);

        final Button btnSubmitNote = (Button) view.findViewById(R.id.btnSubmitNote);
        final TextView txtNoteCounter = (TextView) view.findViewById(R.id.txtNoteCounter);
        // txtNote1 and context must both be set before restoreNotes, which writes the stored notes
        // into this view.
        txtNote1 = (TextView) view.findViewById(R.id.txtNote1);

        restoreNotes();

        edtDoseNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length out of 100, for example 37/100. The colour is reset to
                // black on each change and only turns red at exactly 100 characters.
                txtNoteCounter.setText(s.length() + "/100");
                txtNoteCounter.setTextColor(context.getResources().getColor(
                        android.R.color.black));
                // An empty field hides the submit button, and the following check shows it again
                // as soon as there is any character.
                if (s.length() == 100) {
                    txtNoteCounter.setTextColor(context.getResources().getColor(
                            android.R.color.holo_red_dark));
                } else if (s.length() == 0)
                    btnSubmitNote.setVisibility(View.GONE);

                if (s.length() > 0)
                    btnSubmitNote.setVisibility(View.VISIBLE);
            }
        });

        btnSubmitNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, then the trimmed text is submitted, so a note of "
                // pain  " goes out as "pain".
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtDoseNote.getWindowToken(), 0);
                submitNote(edtDoseNote.getText().toString().trim());
            }
        });

        // The field takes focus and the soft keyboard is forced open as soon as the view is built.
        edtDoseNote.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        return view;
    }


    private void submitNote(String doseNote) {
        String doseSubmitNoteRequest = null;
        try {
            // The first request combines the QR code, note type and note text. Its reply decides
            // whether the per-dose save runs at all.
            doseSubmitNoteRequest = DoseSendMessageMapper.generateJSONObject(
                    strQRCode, strNoteType, doseNote);
            // The server operation is chosen by the op query parameter, and the JSON string is
            // handed to HttpCall with a callback for the reply.
            HttpCall.getHttpResponse(Global.DOSE_URL + "?op=F_EmarSendMessage", context,
                    doseSubmitNoteRequest, new HttpCall.HttpCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Toast.makeText(context, "Note could not be saved.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String stringResponse) throws IOException, JSONException {
                            // This runs only when parseResponse found mRxErrorCode "0".
                            // sendDoseStatus and storeNotes read the edit text again rather than
                            // the submitted string.
                            if (parseResponse(stringResponse)) {
                                sendDoseStatus();
                                storeNotes();
                            }
                        }

                        // No message or retry is given when there is no connection.
                        @Override
                        public void onNoActiveInternet(Request request) {

                        }
                    });
        } catch (JSONException e) {
            // A mapper failure is only printed; no request is sent and the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity does not implement ScanDoseCallback.
        scanDoseCallback = (ScanDoseCallback) getActivity();
    }


    private boolean parseResponse(String stringResponse) {
        // The body is cut from the first "{" to the last "}"; without both braces it is taken
        // as empty, which fails parsing below.
        stringResponse = Utils.jsonBody(stringResponse);
        try {
            JSONObject jsonObject = new JSONObject(stringResponse);
            // A missing mRxErrorCode key throws JSONException. The catch below then shows the
            // generic error toast and the method returns false.
            String ErrorCode = jsonObject.getString("mRxErrorCode");
            // Exactly one toast is shown per reply. Only the string "0" counts as success, so any
            // other value, such as "1", fails.
            if (ErrorCode.equals("0"))
                Toast.makeText(context, "Note saved.", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, "Note could not be saved.", Toast.LENGTH_SHORT).show();
            return ErrorCode.equals("0");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "An error occurred! Please try again after sometime.",
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    private void sendDoseStatus() {
        // Both arrays match arrTranID in length, so each transaction ID lines up with one action
        // and one note by index.
        String[] arrAction = new String[arrTranID.length];
        String[] arrDoseNote = new String[arrTranID.length];

        for (int i = 0; i < arrAction.length; i++) {
            // Every transaction gets action "Y" and the same note text. For two IDs the arrays are
            // ["Y","Y"] and [note, note].
            arrAction[i] = "Y";
            arrDoseNote[i] = edtDoseNote.getText().toString().trim();
        }

        saveDoseDetail(arrAction, arrDoseNote);
    }


    private void saveDoseDetail(String[] arrAction, String[] doseNote) {
        String jsonObjectStr = null;
        try {
            // The save request carries the QR code and the three parallel arrays.
            jsonObjectStr = DoseSaveNoteMapper.generateJSONObject(
                    strQRCode, arrTranID, arrAction, doseNote);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            HttpCall.getHttpResponse(Global.DOSE_URL + "?op=F_SaveNote",
                    context, jsonObjectStr, new HttpCall.HttpCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Toast.makeText(context, "An error occurred while communicating" +
                                    " with the server.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String stringResponse) throws IOException, JSONException {
                            parseDoseActionResponse(stringResponse);
                        }

                        @Override
                        public void onNoActiveInternet(Request request) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();

            Toast.makeText(context, "An error occurred while communicating with the server.",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the reply to the per-dose save. The description is read before the code, so both keys
     * must be present; if either is missing, the generic alert appears even when the code would be
     * 0.
     */
    void parseDoseActionResponse(String res) {
        res = Utils.jsonBody(res);

        try {
            JSONObject jsonObject = new JSONObject(res);
            String statusDesc = jsonObject.getString("mRxErrorDesc");
            int intStatus = jsonObject.getInt("mRxErrorCode");

            // Code 0 hands control back to the host. Any other code shows the server's own
            // description in an alert.
            if (intStatus == 0) {
                scanDoseCallback.onBackToLoginClicked();
            } else {
                Global.alertBox("Error", statusDesc, context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Global.alertBox("Error", "An error occurred.", context);
        }
    }


    /**
     * Writes into the first empty slot among note_1 and note_2. Once both are filled, note_3 is
     * overwritten each time. This depends on pref, note_1 and note_2 having been loaded by
     * restoreNotes, and keeps note_1 and note_2 up to date for the next submit.
     */
    private void storeNotes() {
        // Changes are written with apply, which updates the in-memory preferences at once and
        // saves to disk in the background.
        SharedPreferences.Editor editor = pref.edit();
        if (note_1.isEmpty()) {
            editor.putString("note_1", note_1 = edtDoseNote.getText().toString().trim());
        } else if (note_2.isEmpty()) {
            editor.putString("note_2", note_2 = edtDoseNote.getText().toString().trim());
        } else {
            editor.putString("note_3", edtDoseNote.getText().toString().trim());
        }
        editor.apply();
    }


    private void restoreNotes() {
        // Notes live in a private preferences file named NotePrefs, so they persist across visits
        // to this screen.
        pref = context.getSharedPreferences("NotePrefs", Context.MODE_PRIVATE);

        note_1 = pref.getString("note_1", "");
        // note_1 is set even when empty, which replaces any previous text in the view.
        txtNote1.setText(note_1);

        // Slots fill in order, so each later stored note goes on its own line below the first.
        note_2 = pref.getString("note_2", "");
        if (!note_2.isEmpty())
            txtNote1.append("\n" + note_2);

        // note_3 is only read for display and is not cached, since storeNotes writes it without
        // checking its value.
        String note_3 = pref.getString("note_3", "");
        if (!note_3.isEmpty())
            txtNote1.append("\n" + note_3);
    }


}
