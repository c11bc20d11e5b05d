/*
 * Binds each EmployeeListDetails to a row showing its name and designation, inflated from
 * emp_list_layout. A new row is inflated only when no recycled view is given, and the holder found
 * then is stored in the row's tag so later calls skip findViewById.
 */
package com.sellanor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellanor.modelclasses.EmployeeListModel;
import com.sellanor.mrx.R;

import java.util.ArrayList;

public class EmployeeListAdapter extends
		ArrayAdapter<EmployeeListModel.EmployeeListDetails> {
	private final Context context;
	/**
	 * The same list given to the superclass; getView indexes it directly by position.
	 */
	private final ArrayList<EmployeeListModel.EmployeeListDetails> arrEmpListDetails;

	public EmployeeListAdapter(Context context, int textViewResourceId,
			ArrayList<EmployeeListModel.EmployeeListDetails> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.arrEmpListDetails = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EmployeeListModel.EmployeeListDetails empInfo = arrEmpListDetails
				.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.emp_list_layout, null);
			// Name and designation go into the txtFaqHeader and txtFaqDetails views of
			// emp_list_layout.
			viewHolder.txtEmployeeName = (TextView) convertView
					.findViewById(R.id.txtFaqHeader);
			viewHolder.txtEmployeeDesignation = (TextView) convertView
					.findViewById(R.id.txtFaqDetails);

			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// toString() on each getter means a null name or designation throws NullPointerException.
		viewHolder.txtEmployeeName.setText(empInfo.getmRxName().toString());
		viewHolder.txtEmployeeDesignation.setText(empInfo.getmRxDesignation()
				.toString());
		return convertView;
	}

	public static class ViewHolder {
		protected TextView txtEmployeeName;
		protected TextView txtEmployeeDesignation;
	}

}
