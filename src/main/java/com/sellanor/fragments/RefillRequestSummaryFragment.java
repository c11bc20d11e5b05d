package com.sellanor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellanor.asynctask.SendRefillRequestAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.modelclasses.RefillResponseModel;
import com.sellanor.mrx.R;

import java.util.Observable;
import java.util.Observer;

/**
 * This fragment shows the refill summary of the medicine need to be refilled. 
 * It has a boolean isDelivery which determines whether it is a delivery request or a pick up request.
 * if isDelivery is true , patientinfoModel singleton object provide the info about the user address
 * and displays in delivery address field
 * On click of the send button Async task bundles all the medicines need to be refilled and sends to the server
 * The observer receives the response and shows alert box to the user  
 *
 */
public class RefillRequestSummaryFragment extends Fragment {

	private static final String IS_DELIVERY="isDelivery";
	private TextView txtDelAddress, txtRxNos,txtDelType,txtUsername;
	private String strRxId = "",strAddress1="",strAddress2="",strPatientAddressFlag="N";
	private String strCity="",strState="",strZip="";
	private View view;
	private Button btnSendRefillReq;
	private ImageView imgEdit;
	private Context context;
	private boolean isDelivery;
	/**
	 * P means pick-up and N means no patient address. They become D and Y only for delivery;
	 * address fields stay empty otherwise.
	 */
	private String strDeliveryFlag="P";

	public static RefillRequestSummaryFragment newInstance(boolean isDelivery){
		RefillRequestSummaryFragment mFragment=new RefillRequestSummaryFragment();
		Bundle mBundle=new Bundle();
		mBundle.putBoolean(IS_DELIVERY, isDelivery);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDelivery=getArguments().getBoolean(IS_DELIVERY);
		context=getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.refill_request_summary_screen, null);

		txtDelAddress = (TextView) view.findViewById(R.id.txtDelAddress1);
		txtRxNos = (TextView) view.findViewById(R.id.txtRxNo1);
		txtDelType = (TextView) view.findViewById(R.id.txtDelType1);
		txtUsername = (TextView) view.findViewById(R.id.txtUserName1);
		btnSendRefillReq=(Button) view.findViewById(R.id.btnRefill);
		imgEdit=(ImageView) view.findViewById(R.id.imgEdit);

		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Refill Request Summary");


		imgEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops back to the refill screen so the user can change the mode or the selected
				// Rx numbers.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		if(isDelivery){
			strAddress1 = PatientInfoModel.getInstance().getRxAddress1();
			strAddress2 = PatientInfoModel.getInstance().getRxAddress2();
			strPatientAddressFlag="Y";
			strDeliveryFlag="D";
			strCity = PatientInfoModel.getInstance().getRxCity();
			strState = PatientInfoModel.getInstance().getRxState();
			strZip = PatientInfoModel.getInstance().getRxZip();
		}

		// For ids 101 and 205 this builds "101,205," and then trims it to "101,205". The list is
		// empty when Back returns here after a sent request, and then there is nothing to trim.
		strRxId="";
		int size=Global.arrRxIds.size();
		for (int i=0;i<size;i++){
			strRxId+=Global.arrRxIds.get(i).toString()+",";
		}
		if(size>0)
			strRxId=strRxId.substring(0, strRxId.length()-1);

		txtRxNos.setText(strRxId);
		if(isDelivery){
			txtDelType.setText("Delivery");
			txtDelAddress.setText(strAddress1+"\n"+strAddress2);
		}else{
			txtDelType.setText("Pick up");
			txtDelAddress.setText("Not Applicable");
		}
		txtUsername.setText(Global.USERNAME);

		btnSendRefillReq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The shared list is checked again because a successful send clears it.
				if(Global.arrRxIds!=null && Global.arrRxIds.size()>0){
					// AsyncTask to Send Refill Request to Server
					Observer observer = new Observer() {
						@Override
						public void update(Observable observable, Object data) {
							// response received				
							if (data != null) {
								// The status code "0" is success. The reported status is then
								// shown, and the shared selection is emptied so it is not sent
								// twice.
								if(((String)data).equalsIgnoreCase("0")){// 0: success
									String rx_Status = RefillResponseModel.getInstance().getRx_Status();

									Global.alertBoxToDashboard(context.getString(R.string.alert), rx_Status,context);
									Global.arrRxIds.clear();
								}
								else
									Global.alertBox(context.getString(R.string.alert), context.getString(R.string.problem_received_info), context);
							} else{ // error at connection
								// Null data means no response was received.
								Global.alertBox(context.getString(R.string.alert), context.getString(R.string.error_in_connection), context);
							}
						}
					};

					SendRefillRequestAsyncTask task = new SendRefillRequestAsyncTask(observer, context);
					// The task is created either way but runs only when online.
					if(Global.isConnected(context)) {
						// The order of these values is positional and must match what the task
						// reads.
						task.execute(
								// send data
								new String[]{
										Global.USERNAME,
										Global.getPassword(Global.PASSWORD),
										// Refill Request Data Object
										strRxId,
										strDeliveryFlag,
										strPatientAddressFlag,
										strAddress1,
										strAddress2,
										strCity,
										strState,
										strZip,
										Global.getDeviceId(context)
								});
					} else
						Global.alertBox(context.getString(R.string.alert), context.getString(R.string.no_internet), context);
				}else{
					Global.alertBox(context.getString(R.string.alert), getActivity().getString(R.string.error_at_select_one_rx), context);
				}

			}
		});
		return view;
	}


}
