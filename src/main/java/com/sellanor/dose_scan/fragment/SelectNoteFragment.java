/*
 * Asks a yes-or-no question and reports the answer to the host activity through onNoteActionTaken:
 * Yes passes true, No passes false. onAttach runs before onCreateView, so the callback is already
 * set by the time either button can be pressed.
 */
package com.sellanor.dose_scan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sellanor.dose_scan.callback.ScanDoseCallback;
import com.sellanor.mrx.R;

/**
 * Asks whether to add a note to the dose just acted on.
 */
public class SelectNoteFragment extends Fragment {

    private ScanDoseCallback scanDoseCallback;

    /**
     * Takes no arguments, so this is the same as calling the constructor.
     */
    public static SelectNoteFragment newInstance() {
        return new SelectNoteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_note, container, false);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        Button btnNo = (Button) view.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDoseCallback.onNoteActionTaken(true);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDoseCallback.onNoteActionTaken(false);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ScanDoseCallback, or this cast throws ClassCastException on
        // attach.
        scanDoseCallback = (ScanDoseCallback) context;
    }
}
