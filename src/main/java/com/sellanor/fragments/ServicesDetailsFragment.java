/*
 * Shows one service's header and description, both passed to newInstance. They are stored in the
 * arguments bundle so a recreated fragment shows them again. onResume sets the action bar title
 * and up arrow.
 */
package com.sellanor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanor.mrx.R;

/**
 * Shows one service: its header and its description.
 */
public class ServicesDetailsFragment extends Fragment {

	/**
	 * Bundle keys that newInstance writes and onCreateView reads; the two must stay the same.
	 */
	private static String DESCKEY = "desc";
	private static String HEADERKEY = "headerDesc";

	public static ServicesDetailsFragment newInstance(String desc, String headerDesc) {
		ServicesDetailsFragment fragment = new ServicesDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString(DESCKEY, desc);
		bundle.putString(HEADERKEY, headerDesc);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments is null unless the fragment came from newInstance.
		View view = inflater.inflate(R.layout.services_details, null);
		((TextView) view.findViewById(R.id.txtServiceHeader)).setText(getArguments().getString(HEADERKEY));
		((TextView) view.findViewById(R.id.txtServiceDesc)).setText(getArguments().getString(DESCKEY));
		return view;
	}

	@Override
	public void onResume() {
		// The host must be an ActionBarActivity for these casts to work.
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Services");
	}
}
