/*
 * Embeds a ScanCodeFragment scanner in a child container and wires the flash button to it. On
 * first creation it adds the scanner through the child fragment manager. If the child manager
 * already holds one under its class-name tag, that instance is reused and no transaction runs.
 */
package com.sellanor.dose_scan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sellanor.dose_scan.callback.ScanDoseCallback;
import com.sellanor.dose_scan.helper.MedScannerView;
import com.sellanor.mrx.R;

public class CustomScanCodeFragment extends Fragment {

    private ScanDoseCallback scanDoseCallback;
    private String TAG = getClass().getSimpleName();
    private Context context;
    private MedScannerView zXingScannerView;
    private boolean doseAllowedToTake;

    /**
     * Neither argument is read; the fragment always gets an empty argument bundle.
     */
    public static CustomScanCodeFragment newInstance(String strData, String strId) {

        CustomScanCodeFragment fragment = new CustomScanCodeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_scanner, container, false);

        // A scanner kept by the child manager, as after rotation or a return from the back stack,
        // is used again rather than replaced.
        final ScanCodeFragment restored = (ScanCodeFragment) getChildFragmentManager()
                .findFragmentByTag(ScanCodeFragment.class.getSimpleName());
        // The flash button and the transaction below both use this one instance, restored or new.
        final ScanCodeFragment fragment = restored != null ? restored : ScanCodeFragment.newInstance();
        try {
            // Any exception, such as a missing action bar, is printed and the title is left
            // unchanged.
            getActivity().getActionBar().setTitle("Take Dose");
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        Button btnFlash = (Button) rootView.findViewById(R.id.btnFlash);
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flash toggling goes to the same scanner instance that the child manager holds.
                fragment.toggleFlash();
            }
        });


        // The child manager ties the scanner's lifetime to this fragment. The scanner is also
        // placed on the child back stack, once.
        if (restored != null)
            return rootView;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The tag matches the lookup above, so a later recreation finds this scanner.
        fragmentTransaction.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());

        // The null back-stack name only records the entry in the child stack.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        return rootView;
    }
}
