/*
 * Shows a description text passed in at creation, with a button that reports a click to the
 * hosting activity. newInstance stores the text in the arguments bundle, so a recreated fragment
 * shows it again. onAttach keeps the host as a ScanDoseCallback, and the click listener calls that
 * host.
 */
package com.sellanor.dose_scan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sellanor.dose_scan.callback.ScanDoseCallback;
import com.sellanor.mrx.R;

/**
 * Shows the server's message about the dose and a button back to login.
 */
public class BackToLoginFragment extends Fragment {

    private static final String DESC = "desc";
    private ScanDoseCallback scanDoseCallback;

    public static BackToLoginFragment newInstance(String strDesc) {
        BackToLoginFragment fragment = new BackToLoginFragment();
        Bundle args = new Bundle();
        args.putString(DESC, strDesc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.back_to_login, container, false);
        TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
        Button btnBackToLogin = (Button) view.findViewById(R.id.btnBackToLogin);

        // getArguments is null if the fragment was built with the plain constructor instead of
        // newInstance, so this line needs the factory.
        txtDesc.setText(getArguments().getString(DESC));
        btnBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDoseCallback.onBackToLoginClicked();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ScanDoseCallback, or this cast throws
        // ClassCastException when the fragment is attached.
        scanDoseCallback = (ScanDoseCallback) context;
    }
}
