/*
 * Shows three note-type buttons and passes the chosen type code to the host activity through
 * ScanDoseCallback.onNoteTypeSelected. The host must implement that interface, because onAttach
 * casts the context to it, and the fragment keeps no other state.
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

public class NoteTypeSelectionFragment extends Fragment {

    private ScanDoseCallback scanDoseCallback;
    public static final String GENERAL_NOTE = "O";
    public static final String DOSE_CHANGE = "O";
    public static final String SIDE_EFFECT = "S";


    /**
     * Takes no arguments, so nothing is saved in a Bundle.
     */
    public static NoteTypeSelectionFragment newInstance() {
        return new NoteTypeSelectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each button only forwards its fixed code; no text or other data is collected here.
        View view = inflater.inflate(R.layout.note_type, container, false);
        Button btnGeneralNote = (Button) view.findViewById(R.id.btnGeneralNote);
        Button btnDoseChange = (Button) view.findViewById(R.id.btnDoseChange);
        Button btnSideEffect = (Button) view.findViewById(R.id.btnSideEffect);

        btnGeneralNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoteTypeSelected(GENERAL_NOTE);
            }
        });

        btnDoseChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoteTypeSelected(DOSE_CHANGE);
            }
        });

        btnSideEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoteTypeSelected(SIDE_EFFECT);
            }
        });

        return view;
    }

    /**
     * Single point through which all three buttons reach the host callback.
     */
    private void onNoteTypeSelected(String noteType) {
        scanDoseCallback.onNoteTypeSelected(noteType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context itself rather than getActivity(). A host that does not implement
        // ScanDoseCallback throws ClassCastException here.
        scanDoseCallback = (ScanDoseCallback) context;
    }


}
