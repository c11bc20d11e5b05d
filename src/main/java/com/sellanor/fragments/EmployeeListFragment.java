/*
 * Lists the staff held in the EmployeeListModel singleton. A tap fetches that employee's profile
 * with GetEmployeeProfileAsyncTask and, on success, opens EmployeeProfileFragment. onCreate
 * captures the context, the host Callback and the list once. onResume builds a new adapter and
 * sets the action bar each time the fragment is shown.
 */
package com.sellanor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellanor.adapters.EmployeeListAdapter;
import com.sellanor.asynctask.GetEmployeeProfileAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.EmployeeListModel;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the staff held in EmployeeListModel; a tap loads that employee's profile.
 */
public class EmployeeListFragment extends ListFragment {

	private Context context;
	private Callback callback;
	/**
	 * This is the model's list captured in onCreate, and the adapter is built from it too, so a
	 * tapped position indexes the same rows that are on screen.
	 */
	private ArrayList<EmployeeListModel.EmployeeListDetails> arrEmpList;

	public static EmployeeListFragment newInstance() {
		return new EmployeeListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The host activity must implement Callback, or this cast throws ClassCastException in
		// onCreate.
		callback = (Callback) getActivity();
		arrEmpList = EmployeeListModel.getInstance().getAempdetails();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Staff Info");
		// A new adapter is set on every resume, so the list is redrawn from arrEmpList after
		// returning from the profile.
		setListAdapter(new EmployeeListAdapter(context, R.layout.emp_list_layout, arrEmpList));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The id sent to the task is getmRxEmpId of the tapped row.
		super.onListItemClick(l, v, position, id);
		// The task hands over "0" on success, the server's description otherwise, null on failure.
		new GetEmployeeProfileAsyncTask(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// A reply that comes after the screen was left is dropped.
				if (!isAdded())
					return;
				if (data == null)
					Global.alertBox(getString(R.string.alert), getString(R.string.connection_error), context);
				else if (data.equals("0"))
					callback.loadFragment(EmployeeProfileFragment.newInstance(), true);
				else
					Global.alertBox(getString(R.string.alert), data.toString(), context);
			}
		}, context).execute(arrEmpList.get(position).getmRxEmpId());
	}
}
