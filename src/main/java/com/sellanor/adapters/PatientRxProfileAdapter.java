/*
 * Shows one row per prescription with its number, drug, prescriber, dates and remaining refills,
 * plus a checkbox that edits the shared selection Global.tempArrIds. On every getView the IDs in
 * Global.arrRxIds are merged into that selection, so those prescriptions appear checked. Each
 * row's checkbox carries its current position as a tag, refreshed when the row is reused, so its
 * listener acts on the prescription now shown rather than the one the row was inflated for.
 */
package com.sellanor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellanor.global.Global;
import com.sellanor.modelclasses.RxDetailListModel;
import com.sellanor.mrx.R;

import java.util.ArrayList;

public class PatientRxProfileAdapter extends ArrayAdapter<RxDetailListModel.RxInfo> {
	private final Context context;
	private final ArrayList<RxDetailListModel.RxInfo> patientRxList;

	public PatientRxProfileAdapter(Context context,
			int textViewResourceId,
			ArrayList<RxDetailListModel.RxInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.patientRxList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RxDetailListModel.RxInfo rxInfo = patientRxList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Kept in a final local so the checkbox listener below can reach this row's checkbox
			// and read its tag.
			final ViewHolder newHolder = new ViewHolder();
			viewHolder = newHolder;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.patient_rx_detail, null);

			viewHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.relBackLayout);
			// rxId
			viewHolder.txtRxNo = (TextView) convertView
					.findViewById(R.id.txtGender1);
			// nextRefillDate
			viewHolder.txtNextRefill = (TextView) convertView
					.findViewById(R.id.txtEducation1);
			// lastFillDate
			viewHolder.txtLastRefill = (TextView) convertView
					.findViewById(R.id.txtExperience);
			// ExpiryDate
			viewHolder.txtExpiryDate = (TextView) convertView
					.findViewById(R.id.txtExpiryDateContent);
			// Doctor
			viewHolder.txtDoctor = (TextView) convertView
					.findViewById(R.id.txtDoctorNameContent);
			// DrugName
			viewHolder.txtDrugName = (TextView) convertView
					.findViewById(R.id.txtDrugName);
			viewHolder.txtDrugName.setTag(position);
			// remaining number of refill
			viewHolder.txtRefillCount = (TextView) convertView
					.findViewById(R.id.txtRefillCount);

			// Rx Checkbox
			viewHolder.chkSelection = (CheckBox) convertView
					.findViewById(R.id.chkSelect);
			viewHolder.chkSelection.setTag(position);
			viewHolder.chkSelection
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Reads the position from the tag instead of capturing position,
							// because the tag is updated when the row is recycled.
							int checkedPosition = (Integer) newHolder.chkSelection
									.getTag();
							// Checking adds the ID once and marks the item selected; unchecking
							// removes the ID from Global.tempArrIds.
							if (isChecked) {
								if (!Global.tempArrIds
										.contains(patientRxList
												.get(checkedPosition).getmRxId())) {
									Global.tempArrIds.add(patientRxList.get(
											checkedPosition).getmRxId());
									patientRxList.get(checkedPosition)
											.setmRxIsSelected(true);
								}
							} else {
								Global.tempArrIds.remove(patientRxList
										.get(checkedPosition).getmRxId());
							}
						}
					});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Must run before setChecked below, which fires the listener on a state change; the
			// listener reads this tag to find the prescription.
			viewHolder.chkSelection.setTag(position);
		}
		viewHolder.txtDoctor.setText(rxInfo.getmRxPrescriber().toString());
		viewHolder.txtDrugName.setText(rxInfo.getmRxDrugName().toString());
		// The three dates pass through Global.dateMDY; toString() on each getter needs non-null
		// values.
		viewHolder.txtExpiryDate.setText(Global.dateMDY(rxInfo
				.getmRxDrugExpireDt().toString()));
		viewHolder.txtLastRefill.setText(Global.dateMDY(rxInfo
				.getmRxLastPickupDt().toString()));
		viewHolder.txtNextRefill.setText(Global.dateMDY(rxInfo
				.getmRxNextRefillDt().toString()));
		viewHolder.txtRefillCount.setText(rxInfo.getmRxRemRefill());
		viewHolder.txtRxNo.setText(rxInfo.getmRxId());

		// Rx already on the refill list count as selected, each ID once.
		for (String rxId : Global.arrRxIds)
			if (!Global.tempArrIds.contains(rxId))
				Global.tempArrIds.add(rxId);
		// Because the checked state comes from membership, the listener it triggers changes
		// nothing: with the ID present, setChecked(true) hits the contains guard; with it absent,
		// setChecked(false) removes an ID that is not there.
		viewHolder.chkSelection.setChecked(Global.tempArrIds.contains(rxInfo
				.getmRxId()));

		return convertView;
	}

	public static class ViewHolder {
		protected LinearLayout linearLayout;
		protected TextView txtRxNo;
		protected CheckBox chkSelection;
		protected TextView txtNextRefill;
		protected TextView txtLastRefill;
		protected TextView txtExpiryDate;
		protected TextView txtDoctor;
		protected TextView txtDrugName;
		protected TextView txtRefillCount;

	}

}
