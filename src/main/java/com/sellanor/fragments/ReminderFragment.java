/*
 * Builds a reminder from a description, a note, a repeat choice and a date and time picked through
 * two chained dialogs, then passes it to Reminder as a calendar entry. Tapping the date-time label
 * opens DatePickerFragment; its Set button checks the date and, if the date is accepted, opens
 * TimePickerFragment, and each step rewrites the label. The chosen date and time live in the
 * static strings strDateMMDDYYYY and strTimeHHMM. The dialogs write these strings and the add
 * button reads them. onResume fills either one when it is empty, before the user can tap anything.
 */
package com.sellanor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.utils.Reminder;

import java.util.Calendar;
import java.util.Date;

public class ReminderFragment extends Fragment {
	private View view;
	private EditText edtTxtRemDescription, edtTxtRemNote;
	private Spinner spnrRepeat;
	private Button btnAddReminder;
	/**
	 * These are static so the nested picker dialogs, which hold no reference to the fragment, can
	 * read and write the chosen date and time and update the label. The values therefore outlive a
	 * single fragment instance; the label is let go when the view is destroyed.
	 */
	private static TextView txtRemTime;
	/**
	 * The date is kept as month/day/year and the time as hour:minute, both in the unpadded form
	 * the picker callbacks build.
	 */
	public static String strDateMMDDYYYY, strTimeHHMM;
	private Context context;
	private static boolean isTimePickerCalled;

	public static ReminderFragment newInstance(String param) {
		return new ReminderFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Clearing the date makes onResume use today's date for each new instance. strTimeHHMM is
		// not cleared, so it keeps the last time chosen.
		strDateMMDDYYYY = "";
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.reminder_layout, null);

		edtTxtRemDescription = (EditText) view.findViewById(R.id.edtTxtDescription);
		txtRemTime = (TextView) view.findViewById(R.id.txtRemindDtTm);
		spnrRepeat = (Spinner) view.findViewById(R.id.spnrRepeat);
		edtTxtRemNote = (EditText) view.findViewById(R.id.edtTxtNote);
		btnAddReminder = (Button) view.findViewById(R.id.btnAddReminder);

		btnAddReminder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty description stops the save with an alert and moves focus back to the
				// field. The note may be left empty.
				if (edtTxtRemDescription.getText().toString().isEmpty()) {
					Global.alertBox(getString(R.string.alert), getActivity().getString(R.string.remainderTitle),
							getActivity());
					edtTxtRemDescription.requestFocus();
					return;
				}
				Reminder rem = new Reminder(context);
				// Start and end get the same epoch value, built from the stored date and time
				// strings. The spinner's position, not its text, is passed as the repeat choice.
				rem.newCalenderEntry(edtTxtRemDescription.getText().toString(), edtTxtRemNote.getText().toString(), "",
						Global.toEpoch(Global.dateYMD2(strDateMMDDYYYY), strTimeHHMM),
						Global.toEpoch(Global.dateYMD2(strDateMMDDYYYY), strTimeHHMM), 0, 1, 10,
						spnrRepeat.getSelectedItemPosition());

			}
		});

		txtRemTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isTimePickerCalled = true;
				// Picking always starts with the date. The time dialog is opened only from the
				// date dialog's Set button.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		txtRemTime = null;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {

		// An empty date, as onCreate leaves it, becomes today's date. A missing time becomes
		// midnight. This way the label and the add button have values to show and parse.
		if (strDateMMDDYYYY.equalsIgnoreCase("")) {
			strDateMMDDYYYY = Global.dateMDY(Global.dateYMD(new Date()));
		}
		if (strTimeHHMM == null) {
			strTimeHHMM = "00:00";
		}
		if (strDateMMDDYYYY != null && strTimeHHMM != null) {
			txtRemTime.setText(strDateMMDDYYYY + " " + Global.timeHHMMA(strTimeHHMM));
		}
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Set Reminder");
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		TimePickerDialog.OnTimeSetListener callBack;

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			// The defaults come from the current clock, not from strTimeHHMM, so reopening the
			// dialog shows the present time rather than the last time chosen.
			final int hour = c.get(Calendar.HOUR_OF_DAY);
			final int minute = c.get(Calendar.MINUTE);
			// The fragment is its own listener, so onTimeSet below receives the values the user
			// picks.
			callBack = this;

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), callBack, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
			// Neither part is zero-padded: hour 9 and minute 5 give "9:5", and that string is what
			// Global.timeHHMMA receives.
			strTimeHHMM = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
			txtRemTime.setText(strDateMMDDYYYY + " " + Global.timeHHMMA(strTimeHHMM));
		}
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		private android.app.DatePickerDialog.OnDateSetListener callBack;
		private boolean allowClose;

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// Use the currently selected reminder date as the default date in the picker
			final Date date = Global.toDate(Global.dateYMD2(strDateMMDDYYYY));
			Log.d("Date in reminder", date.toString());
			// java.util.Date counts years from 1900 and months from 0. Adding 1900 restores the
			// full year, and the zero-based month is the form DatePickerDialog expects.
			final int year = date.getYear() + 1900;
			final int month = date.getMonth();
			final int day = date.getDate();
			callBack = this;
			// The dialog only closes once allowClose is set, so an invalid date keeps it open
			final android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(getActivity(),
					callBack, year, month, day) {
				@Override
				public void dismiss() {
					if (allowClose) {
						super.dismiss();
					}
				}

				@Override
				public void onBackPressed() {
					// Back always closes the dialog and leaves strDateMMDDYYYY as it was.
					allowClose = true;
					super.onBackPressed();
				}
			};

			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.set),
					new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// This button reads the picker itself and writes strDateMMDDYYYY
							// before the check below uses it; a refused date is undone.
							String strPreviousDate = strDateMMDDYYYY;
							DatePicker datePicker = datePickerDialog.getDatePicker();
							onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
									datePicker.getDayOfMonth());

							Log.d("DOB ENTERED", strDateMMDDYYYY);
							Log.d("B DATE TODAY", Global.dateYMD(new Date()));
							// Both sides go through Global.dateYMD and are compared as strings. A
							// result of zero or more accepts the date, so today is allowed and
							// only earlier days are refused.
							if (Global.dateYMD(strDateMMDDYYYY).compareTo(Global.dateYMD(new Date())) >= 0) {
								DialogFragment newFragment = new TimePickerFragment();
								newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
								// This is set after the time dialog is shown, so the date dialog's
								// own dismissal after this click can now go through.
								allowClose = true;
								// The label shows the new date with the kept time until onTimeSet
								// rewrites it with the picked time.
								txtRemTime.setText(strDateMMDDYYYY + " " + Global.timeHHMMA(strTimeHHMM));
							} else {
								strDateMMDDYYYY = strPreviousDate;
								Global.alertBox(getString(R.string.alert),
										getActivity().getString(R.string.reminder_date_validations), getActivity());
							}
						}
					});

			datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// allowClose is set first so the dismiss that follows is not ignored
							// by the override above.
							allowClose = true;
							dialog.dismiss();
						}
					});

			// Create a new instance of DatePickerDialog and return it
			return datePickerDialog;
		}

		@Override
		public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
			// The picker's month is zero-based, hence the +1. Nothing is padded, so month index 2
			// and day 7 give "3/7/" followed by the year.
			strDateMMDDYYYY = (month + 1) + "/" + day + "/" + year;

		}
	}
}
