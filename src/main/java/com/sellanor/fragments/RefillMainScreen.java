/*
 * Refill home screen where the user picks delivery or pick up, builds the list of prescription ids
 * held in Global.arrRxIds, and moves on to RefillRequestSummaryFragment. onCreateView binds the
 * views, wraps RxMainScreenRefillListAdapter in an AnimateDismissAdapter, and wires up the two
 * checkboxes and three buttons. My Meds fetches the patient's Rx profile through
 * GetPatientRxProfileAsyncTask, and Scan launches a barcode scan. Send checks the choices before
 * asking the host Callback to load the summary. MyOnDismissCallback removes dismissed rows from
 * the adapter by looking up their ids in Global.arrRxIds.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.nhaarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.sellanor.adapters.RxMainScreenRefillListAdapter;
import com.sellanor.asynctask.GetPatientRxProfileAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.observers.PatientRxProfileObserver;
import com.sellanor.utils.Callback;

/**
 * This fragment shows home screen of refill .It has two checkbox pick up and delivery,
 * buttons to open my meds, scan an rx number and send the refill request.
 * It also has a refillListView and an onDismiss callback that removes a dismissed item
 * from the list.
 * This fragment uses listViewAnimation library to dismiss a rx number from Refill list
 *
 */
public class RefillMainScreen extends Fragment {
	private Context context;
	private View view;
	private ListView listRxIds;
	private Button btnMyMeds,btnScanRxNo,btnSendRefillRequest;
	private CheckBox chkDelivery,chkPickUp;
	private static final String arrRxIdKey = "ArrRxIdKey";
	private RxMainScreenRefillListAdapter rxMainScreenRefillListAdapter;
	public static final String FRAGMENT_TAG = "refillMainScreenTag";
	/**
	 * This is null when the host activity does not implement Callback.
	 */
	private Callback callback;

	public static RefillMainScreen newInstance() {
		return new RefillMainScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// A failed cast leaves callback null instead of ending the fragment's creation, and the My
		// Meds button then does nothing.
		try{
			callback = (Callback) getActivity();
		}catch(ClassCastException mException){
			callback = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The action bar title and up button are set each time the view is created, so returning here
	 * from the back stack restores them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Refill");

		view=inflater.inflate(R.layout.refill_main_screen, null);
		chkDelivery=(CheckBox) view.findViewById(R.id.chkDelivery);
		chkPickUp=(CheckBox) view.findViewById(R.id.chkPickUp);

		btnMyMeds=(Button)view.findViewById(R.id.btnMyMeds);
		btnScanRxNo=(Button)view.findViewById(R.id.btnScanRxNo);
		btnSendRefillRequest=(Button) view.findViewById(R.id.btnSendRefill);
		listRxIds=(ListView) view.findViewById(R.id.listRxSelected);
		rxMainScreenRefillListAdapter=new RxMainScreenRefillListAdapter(context, R.layout.listview);

		// The dismiss wrapper sits between the list and the refill adapter. setAbsListView gives
		// it the ListView whose rows it animates before MyOnDismissCallback runs.
		AnimateDismissAdapter animateDismissAdapter = new AnimateDismissAdapter(rxMainScreenRefillListAdapter, new MyOnDismissCallback());
		animateDismissAdapter.setAbsListView(listRxIds);
		listRxIds.setAdapter(animateDismissAdapter);

		chkDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The two checkboxes act as a single choice: checking one clears the other.
				// Unchecking one leaves both clear, and Send rejects that state.
				if(isChecked)
					chkPickUp.setChecked(false);

			}
		});

		chkPickUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					chkDelivery.setChecked(false);
			}
		});

		btnMyMeds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a Callback there is nothing to hand to the profile observer, so the
				// click is ignored.
				if(callback!=null){
					new GetPatientRxProfileAsyncTask(new PatientRxProfileObserver(context,callback,true,false), context).
					execute(new String[]{Global.USERNAME,Global.getPassword(Global.PASSWORD),Global.getDeviceId(context)});	
				}
			}
		});


		btnScanRxNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// The integrator starts the scanner from the host activity, so the scan result
					// goes back to that activity's onActivityResult rather than to this fragment.
					IntentIntegrator integrator = new IntentIntegrator(getActivity());
					integrator.initiateScan();}
				catch(ActivityNotFoundException anfe){
					Global.alertBox("alert", "Can't Scan Rx", context);
				}
			}
		});

		btnSendRefillRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Send first checks that delivery or pick up is chosen, then that there is at
				// least one id. The value passed on is chkDelivery.isChecked(), so true means
				// delivery and false means pick up.
				if((!chkDelivery.isChecked()) && (!chkPickUp.isChecked())){
					Global.alertBox(context.getString(R.string.alert), context.getString(R.string.select_one_delivery_pickup), context);
				}else if(Global.arrRxIds!=null && Global.arrRxIds.size()>0){

					callback.loadFragment(RefillRequestSummaryFragment.newInstance(chkDelivery.isChecked()), true);
				}else
					Global.alertBox(context.getString(R.string.alert), getActivity().getString(R.string.error_at_select_one_rx), context);
			}
		});
		return view;
	}
	/**
	 * Dismissed callBack to remove the selected item from the listview
	 *
	 */
	private class MyOnDismissCallback implements OnDismissCallback{
		@Override
		public void onDismiss(AbsListView listView, int[] positions) {
			// Positions index into Global.arrRxIds, so the adapter rows must be in the same order
			// as that list. For example, with ids [101, 205] and dismissed position 1, id 205 is
			// removed.
			for(int pos:positions){
				rxMainScreenRefillListAdapter.remove(Global.arrRxIds.get(pos));
			}
		}
	}

}
