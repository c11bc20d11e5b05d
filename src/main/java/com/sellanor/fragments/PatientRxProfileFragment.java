/*
 * Lists the prescriptions passed in the fragment arguments and lets the user open one or add
 * selections to the refill list. Tapping a row opens PrescriptionDetailsFragment through the
 * MainActivity callback. Pending ids are read from Global.tempArrIds, which is cleared each time
 * the fragment attaches. When the refill item is chosen, those ids are merged into
 * Global.arrRxIds. The screen then moves on to RefillMainScreen or goes back, depending on the
 * dashboard flag given to newInstance.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellanor.activities.MainActivity;
import com.sellanor.adapters.PatientRxProfileAdapter;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.RxDetailListModel;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.util.ArrayList;
import java.util.HashSet;

public class PatientRxProfileFragment extends ListFragment {

	public static final String FRAGMENT_TAG = "patientRxProfileFragmentTag";
	private View view;
	private Context context;
	/**
	 * Argument key for the prescription list.
	 */
	private static String RXINFO = "rxDetails";
	private PatientRxProfileAdapter patientDrugProfileAdapter;
	private ArrayList<RxDetailListModel.RxInfo> arrRxDetailsList;
	private boolean isLoadedFromDashboard;
	private static final String IS_LOADED_FROM_DASHBOARD = "isLoadedFromDashboard";
	private Callback callback;

	/**
	 * The list travels as a Serializable argument, and the flag records whether this screen was
	 * opened from the dashboard.
	 */
	public static PatientRxProfileFragment newInstance(
			ArrayList<RxDetailListModel.RxInfo> arrRxDetailsList, boolean isLoadedFromDashboard) {
		PatientRxProfileFragment fragment = new PatientRxProfileFragment();

		Bundle args = new Bundle();
		args.putSerializable(RXINFO, arrRxDetailsList);
		args.putBoolean(IS_LOADED_FROM_DASHBOARD, isLoadedFromDashboard);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Unchecked cast; the argument must be the list stored by newInstance.
		arrRxDetailsList = (ArrayList<RxDetailListModel.RxInfo>) getArguments()
				.getSerializable(RXINFO);
		isLoadedFromDashboard = getArguments().getBoolean(
				IS_LOADED_FROM_DASHBOARD);
		// The host must be MainActivity for this cast to succeed.
		callback = ((MainActivity) context);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Pending selections left from an earlier visit are dropped on every attach.
		Global.tempArrIds.clear();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.patient_drug_profile_actionbar, menu);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.listview, null);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				"Prescription Profile");


		// A new adapter over the same list is built on every resume.
		patientDrugProfileAdapter = new PatientRxProfileAdapter(context,
				android.R.id.list, arrRxDetailsList);
		setListAdapter(patientDrugProfileAdapter);
		patientDrugProfileAdapter.notifyDataSetChanged();


	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row position indexes the argument list directly, so rows and list entries must match
		// one to one.
		PrescriptionDetailsFragment prescriptionDetailsFragment = PrescriptionDetailsFragment
				.newInstance(arrRxDetailsList.get(position));
		callback.loadFragment(prescriptionDetailsFragment, true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refill) {

			// A HashSet merges the pending and saved ids without duplicates. For example, pending
			// {A,B} with saved {B,C} leaves A, B and C once each. HashSet keeps no order, so the
			// saved order is lost.
			if (Global.tempArrIds.size() > 0) {
				HashSet set = new HashSet();
				set.addAll(Global.tempArrIds);
				set.addAll(Global.arrRxIds);
				Global.arrRxIds.clear();
				Global.arrRxIds.addAll(set);
				Global.tempArrIds.clear();

				patientDrugProfileAdapter.notifyDataSetChanged();
				// From the dashboard the refill screen is opened. Otherwise the user is sent back
				// to the previous screen.
				if (isLoadedFromDashboard) {
					RefillMainScreen refillMainScreenFragment = RefillMainScreen
							.newInstance();
					callback.loadFragment(refillMainScreenFragment,
							false);
				} else {
					getActivity().onBackPressed();
				}

			} else {
				// With nothing pending, only an alert is shown and the lists are left unchanged.
				Global.alertBox(context.getString(R.string.alert),
						"Please select at least one Rx to refill.", context);
			}

		}
		// The tap is not consumed here; the superclass result is returned.
		return super.onOptionsItemSelected(item);
	}

}
