/*
 * Shows only the header text of each OtherDetailsInfo as a row inflated from services_list_layout.
 * Recycled rows reuse the ViewHolder stored in their tag, so the header view is looked up once per
 * inflated row.
 */
package com.sellanor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellanor.modelclasses.OtherDetailsListModel;
import com.sellanor.mrx.R;

import java.util.ArrayList;

public class ServicesListAdapter extends
		ArrayAdapter<OtherDetailsListModel.OtherDetailsInfo> {
	private final Context context;
	/**
	 * The list given to the superclass; getView reads it directly by position.
	 */
	private final ArrayList<OtherDetailsListModel.OtherDetailsInfo> servicesList;

	public ServicesListAdapter(Context context, int textViewResourceId,
			ArrayList<OtherDetailsListModel.OtherDetailsInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.servicesList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OtherDetailsListModel.OtherDetailsInfo tempOtherDetInfo = servicesList
				.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.services_list_layout, null);

			viewHolder.txtServiceHdr = (TextView) convertView
					.findViewById(R.id.txtServiceHdr);

			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call so recycled rows show this item; a null header makes toString() throw.
		viewHolder.txtServiceHdr.setText(tempOtherDetInfo.getRxHeaderDesc()
				.toString());

		return convertView;
	}

	public static class ViewHolder {
		protected TextView txtServiceHdr;
	}

}
