/*
 * Shows one prescription's details from an RxDetailListModel.RxInfo passed in through the fragment
 * arguments, and offers an action bar item that requests drug information for it. newInstance
 * stores the record under RXDETAILSKEY, and onCreate reads it back and keeps the host activity as
 * both context and callback. onCreateView binds the ten text views, and onResume copies the
 * record's values into them. Choosing the drugInfo menu item starts GetDrugInfoAsyncTask, and its
 * DrugInfoObserver receives the outcome with the same context and callback.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanor.activities.MainActivity;
import com.sellanor.asynctask.GetDrugInfoAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.RxDetailListModel;
import com.sellanor.mrx.R;
import com.sellanor.observers.DrugInfoObserver;
import com.sellanor.utils.Callback;

public class PrescriptionDetailsFragment extends Fragment
{

	private static String RXDETAILSKEY="serviceDetails";
	private RxDetailListModel.RxInfo rxInfo;
	private TextView txtRxId;
	private TextView txtDaysSupply;
	private TextView txtDirection;
	private TextView txtDrugName;
	private TextView txtFillQty;
	private TextView txtLastRefillDate;
	private TextView txtNextRefillDate;
	private TextView txtPrescribedDate;
	private TextView txtPrescriber;
	private TextView txtRemainingRefill;
	private View view;
	private Context context;
	private Callback callback;
	
		
	/**
	 * The record goes into the arguments bundle instead of a field, so it can be read back when
	 * the fragment is recreated. This means RxInfo has to be Serializable.
	 */
	public static PrescriptionDetailsFragment newInstance(RxDetailListModel.RxInfo rxInfo)
	{
		PrescriptionDetailsFragment mFragment=new PrescriptionDetailsFragment();
		Bundle mBundle=new Bundle();
		mBundle.putSerializable(RXDETAILSKEY, rxInfo);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		// This cast throws ClassCastException unless the host activity is MainActivity. That
		// activity then serves as the Callback handed to the drug info observer.
		callback=(MainActivity) context;
		rxInfo=(RxDetailListModel.RxInfo) getArguments().getSerializable(RXDETAILSKEY);
		// Without this call onCreateOptionsMenu is never invoked, and the drug info item does not
		// appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.prescription_detail_actionbar, menu);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with no parent means the layout root's params are not resolved against the
		// container.
		view=inflater.inflate(R.layout.prescription_detail, null);
		txtRxId=(TextView) view.findViewById(R.id.txtRxNo);
		txtDaysSupply=(TextView) view.findViewById(R.id.txtDaysSupply);
		txtDirection=(TextView) view.findViewById(R.id.txtDirection);
		txtDrugName=(TextView) view.findViewById(R.id.txtDrugName);
		txtFillQty=(TextView) view.findViewById(R.id.txtFillQty);
		txtLastRefillDate=(TextView) view.findViewById(R.id.txtLastRefillDate);
		txtNextRefillDate=(TextView) view.findViewById(R.id.txtNextRefillDate);
		txtPrescribedDate=(TextView) view.findViewById(R.id.txtPrescribedDate);
		txtPrescriber=(TextView) view.findViewById(R.id.txtPrescriber);
		txtRemainingRefill=(TextView) view.findViewById(R.id.txtRemainingRefill);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Med Info");
		
		
		// The values are written here rather than in onCreateView, so they are filled again each
		// time the fragment resumes. Every view must already have been bound by onCreateView.
		txtRxId.setText(rxInfo.getmRxId());
		txtDaysSupply.setText(rxInfo.getmRxDaysSupply());
		txtDirection.setText(rxInfo.getmRxSig_English());
		txtDrugName.setText(rxInfo.getmRxDrugName());
		txtFillQty.setText(rxInfo.getmRxFillQty());
		txtLastRefillDate.setText(rxInfo.getmRxLastPickupDt());
		txtNextRefillDate.setText(rxInfo.getmRxNextRefillDt());
		txtPrescribedDate.setText(rxInfo.getmRxPrescribedDt());
		txtPrescriber.setText(rxInfo.getmRxPrescriber());
		txtRemainingRefill.setText(rxInfo.getmRxRemRefill());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.drugInfo:
			// The request carries the user name, the password as returned by Global.getPassword,
			// the device id and this prescription's id, in that order.
			new GetDrugInfoAsyncTask(new DrugInfoObserver(context,callback), context).
			execute(new String[]{Global.USERNAME,Global.getPassword(Global.PASSWORD),
					Global.getDeviceId(context),rxInfo.getmRxId()});
			
			
			break;

		default:
			break;
		}
		
		// The item is not reported as consumed, because the superclass result is returned for
		// every item, drugInfo included.
		return super.onOptionsItemSelected(item);
	}

}
