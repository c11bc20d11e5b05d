/*
 * Registers this device for the current patient. It asks for the date of birth, zip and phone,
 * checks them against the PatientInfoModel singleton, and on a match runs AddNewDeviceAsyncTask
 * with the user name, device id and patient id. The nested DatePickerFragment fills the date field
 * through the static edtTxtDob and strDOB fields. onCreate must run before either click handler,
 * because it sets context and callback.
 */
package com.sellanor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sellanor.activities.MainActivity;
import com.sellanor.asynctask.AddNewDeviceAsyncTask;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.PatientInfoModel;
import com.sellanor.mrx.R;
import com.sellanor.observers.PhoneNoTextWatcher;
import com.sellanor.utils.Callback;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class RegisterDeviceFragment extends Fragment {
	
	/**
	 * Static so that the static nested DatePickerFragment can write the chosen date into whichever
	 * view was created last.
	 */
	private static TextView edtTxtDob;
	private EditText edtTxtZip;
	private EditText edtTxtPhone;
	/**
	 * Picked date as unpadded month/day/year text, e.g. "3/5/1990". Being static, it outlives this
	 * fragment and presets the picker the next time it opens.
	 */
	private static String strDOB;
	private Button btnConfirmDevice;
	
	private View view;
	private Context context;
	private Callback callback;
	
    public static RegisterDeviceFragment newInstance() {
        return new RegisterDeviceFragment();
    }
	public RegisterDeviceFragment(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The host activity must be a MainActivity, or this cast throws; callback is later used to
		// swap in the dashboard.
		callback = (MainActivity) context;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}
	

	@Override  
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
	   super.onCreateOptionsMenu(menu, inflater);  
	   //Inflate the drug profile actionbar screen.
	   inflater.inflate(R.menu.patient_drug_profile_actionbar, menu);  
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_new_device,null);
		edtTxtDob = (TextView)view.findViewById(R.id.edtTxtDob);
		edtTxtZip = (EditText)view.findViewById(R.id.edtTxtZipId);
		edtTxtPhone = (EditText)view.findViewById(R.id.edtTxtPhoneNo);
		edtTxtPhone.addTextChangedListener(new PhoneNoTextWatcher(edtTxtPhone));
		edtTxtZip.clearFocus();
		btnConfirmDevice = (Button)view.findViewById(R.id.btnRegister);
		
		//Important lines that will help us show the back arrow on the MainActivity
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Register a new device");
	
		edtTxtDob.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
		        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});
		
		
		btnConfirmDevice.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The patient record must already be loaded, since replace and equalsIgnoreCase
				// are called on these values.
				String patientDOB=PatientInfoModel.getInstance().getRxBdate();
				String patientZip=PatientInfoModel.getInstance().getRxZip();
				String patientPhone=PatientInfoModel.getInstance().getRxHomephone_no();
				
				patientPhone = patientPhone.replace("-", "");
				// The field's date is passed through Global.dateYMD before comparing, and dashes
				// are stripped from both phones, so "555-123-4567" matches a stored "5551234567".
				if (patientDOB.equalsIgnoreCase(Global.dateYMD(edtTxtDob.getText().toString())) && patientZip.equalsIgnoreCase(edtTxtZip.getText().toString())
						&& patientPhone.equalsIgnoreCase(edtTxtPhone.getText().toString().replace("-", ""))) {
					
					AddNewDeviceAsyncTask addNewDeviceTask = new AddNewDeviceAsyncTask(new Observer() {
						@Override
						public void update(Observable observable,Object data) {
							// A reply that comes after the screen was left is dropped.
							if (!isAdded())
								return;

							// Non-null data means the server accepted the device; null is reported
							// as a connection error.
							if (data != null)
							{
								String message = getActivity().getString(R.string.device_registered);
								Global.alertBox(context.getString(R.string.alert), message, context);
								DashboardFragment dashBoard =  DashboardFragment.newInstance(false);
								callback.loadFragment(dashBoard, false);
							}
							else
								Global.alertBox(context.getString(R.string.alert), context.getString(R.string.error_in_connection), context);
						}
					}, context);
					
						// Versions compare as numbers, so "1.1" and "1.0" are flagged as old
						// versions and "1.10" is not.
						if(Global.compareVersions(Global.getmRxVersion(), "1.2")<0){						
							addNewDeviceTask.setOldMrxVersion(true);
						}
					// Arguments go in this order: user name, device id, patient id.
					addNewDeviceTask.execute(Global.USERNAME, Global.getDeviceId(context),PatientInfoModel.getInstance().getRxPatientId());
				}
				else 
					Global.alertBox(context.getString(R.string.alert), context.getString(R.string.incorrect_info), context);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is read but unused, so every item goes to the default handling.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	
	 /**
	  * Static nested dialog, so it holds no reference to the outer fragment and reaches the form
	  * only through the static fields.
	  */
	 public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		 /**
		  * Gate for closing: the dialog ignores dismiss() until this is true, so a rejected date
		  * keeps the picker open.
		  */
		 private boolean allowClose = false;
		 
		@SuppressLint("NewApi")
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        
	        // A previously picked date replaces today's date as the start value. getYear counts
	        // from 1900, and getMonth is zero-based like the picker's month.
	        if(strDOB != null && !strDOB.equalsIgnoreCase( "" ) )
            {
            	 Date date=Global.toDate(Global.dateYMD(strDOB));
            	 year = date.getYear()+1900;
    	         month = date.getMonth();
    	         day = date.getDate();
            }
	 
	        // Create a new instance of DatePickerDialog and return it
	        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day) {
	        	@Override
	        	public void dismiss() {
	        		// Every dismiss, including the automatic one after a button click, is dropped
	        		// unless a path below has set allowClose.
	        		if (allowClose)  {
	        			super.dismiss();
	        		}
	        	}
	        	// Back always closes the picker, because the flag is set before the default
	        	// handling.
	        	public void onBackPressed() {
	        		allowClose = true;
	        		super.onBackPressed();
	        	}
	        };
	        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,getActivity().getString(R.string.set), new DialogInterface.OnClickListener() {
                 @SuppressLint("NewApi")
				public void onClick(DialogInterface dialog, int which) {
                         //Clicked "Set".
                         DatePicker datePicker = datePickerDialog.getDatePicker();
                         // Calls onDateSet directly so strDOB holds the new date before the
                         // future-date check.
                         onDateSet(datePicker,datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
                         Log.d("DOB ENTERED", strDOB);
                         Log.d("B DATE TODAY", Global.dateYMD(new Date()));
                         // A date after today shows an alert and leaves allowClose false, so the
                         // picker stays open; strDOB already holds the rejected date at this
                         // point.
                         if (Global.dateYMD(strDOB).compareTo(Global.dateYMD(new Date())) > 0) {
                              Global.alertBox(getString(R.string.alert), getString(R.string.birth_date_validations), getActivity());
                         }
                         else {
                        	 allowClose = true; 
                         	 // Only an accepted date reaches the form field.
                         	 edtTxtDob.setText(strDOB);
                         }

                 }
         });
         datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                 // Cancel closes without touching strDOB or the field.
                 allowClose = true;
            	 dialog.dismiss();
            }
        });
         return datePickerDialog;
	    }

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The picker's month is zero-based, so month 0, day 9, year 2001 gives "1/9/2001".
			strDOB=(month+1)+"/"+day+"/"+year;
		}
	 }

}
