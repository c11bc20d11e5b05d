/*
 * Shows either a services list or an FAQ list from the same list of OtherDetailsInfo items,
 * choosing the adapter and the action bar title by the isServices flag. newInstance stores the
 * list and the flag in the arguments bundle and onCreate reads them back, so the fragment has to
 * be built through newInstance. Only services rows respond to a tap: they open a
 * ServicesDetailsFragment through the hosting MainActivity's Callback.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellanor.activities.MainActivity;
import com.sellanor.adapters.FaqListAdapter;
import com.sellanor.adapters.ServicesListAdapter;
import com.sellanor.modelclasses.OtherDetailsListModel;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.util.ArrayList;

public class ServicesOrFaqListFragment extends ListFragment {

	private ArrayList<OtherDetailsListModel.OtherDetailsInfo> otherDetailsList;
	private Context context;
	private View view;
	/**
	 * These keys are shared by newInstance and onCreate and must stay the same on both sides.
	 */
	private static String OTHERDETAILSLISTKEY = "otherDetails";
	private static String SERVICESORFAQKEY = "isServices";
	private ArrayAdapter otherDetailsAdapter;
	private boolean isServices;
	private Callback callback;

	public static ServicesOrFaqListFragment newInstance(
			ArrayList<OtherDetailsListModel.OtherDetailsInfo> otherDetails, boolean isServices) {
		ServicesOrFaqListFragment sFragment = new ServicesOrFaqListFragment();
		Bundle bundle = new Bundle();
		// The list is stored as a Serializable and comes back through the unchecked cast in
		// onCreate.
		bundle.putSerializable(OTHERDETAILSLISTKEY, otherDetails);
		bundle.putBoolean(SERVICESORFAQKEY, isServices);
		sFragment.setArguments(bundle);
		return sFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The host activity is cast to MainActivity, so attaching this fragment to any other
		// activity throws ClassCastException here.
		callback = (MainActivity) context;
		otherDetailsList = (ArrayList<OtherDetailsListModel.OtherDetailsInfo>) getArguments()
				.getSerializable(OTHERDETAILSLISTKEY);
		isServices = getArguments().getBoolean(SERVICESORFAQKEY);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.patient_drug_profile_actionbar, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.listview, null);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		otherDetailsAdapter = new ArrayAdapter(context, android.R.id.list);
		// The adapter is rebuilt from the same list on every resume: ServicesListAdapter when
		// isServices is true and FaqListAdapter otherwise. The title follows the same flag below.
		if (isServices)
			otherDetailsAdapter = new ServicesListAdapter(context,
					android.R.id.list, otherDetailsList);
		else
			otherDetailsAdapter = new FaqListAdapter(context, android.R.id.list,
					otherDetailsList);
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is set on every resume, so it comes back when this fragment returns to the
		// front.
		if (isServices)
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Services");
		else
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"FAQs");
		setListAdapter(otherDetailsAdapter);
		otherDetailsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position,
			final long id) {
		super.onListItemClick(l, v, position, id);
		// FAQ rows do nothing beyond the default handling. For services, the tapped position
		// indexes otherDetailsList directly, so the adapter must keep the list's order.
		if (isServices) {
			String desc = otherDetailsList.get(position).getRxDetailDesc();
			String headerDesc = otherDetailsList.get(position).getRxHeaderDesc();
			Fragment sDetailsFragment = ServicesDetailsFragment.newInstance(desc,
					headerDesc);
			// The details fragment receives the row's detail and header text and is handed to
			// MainActivity through Callback.loadFragment.
			callback.loadFragment(sDetailsFragment, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
