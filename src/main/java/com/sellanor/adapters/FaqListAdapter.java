/*
 * Renders each OtherDetailsInfo as a row from faq_layout with its header and detail text. Rows are
 * recycled through a ViewHolder kept in the view's tag, so findViewById runs once per inflated
 * row.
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

public class FaqListAdapter extends
		ArrayAdapter<OtherDetailsListModel.OtherDetailsInfo> {
	private final Context context;
	/**
	 * The list given to the superclass; getView reads it by position.
	 */
	private final ArrayList<OtherDetailsListModel.OtherDetailsInfo> faqList;

	public FaqListAdapter(Context context, int textViewResourceId,
			ArrayList<OtherDetailsListModel.OtherDetailsInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.faqList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OtherDetailsListModel.OtherDetailsInfo tempOtherDetInfo = faqList
				.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.faq_layout, null);
			viewHolder.txtFaqHeader = (TextView) convertView
					.findViewById(R.id.txtFaqHeader);
			viewHolder.txtFaqDetails = (TextView) convertView
					.findViewById(R.id.txtFaqDetails);

			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, including recycled rows, so no content from an earlier
		// position remains; a null header or detail throws at toString().
		viewHolder.txtFaqHeader.setText(tempOtherDetInfo.getRxHeaderDesc()
				.toString());
		viewHolder.txtFaqDetails.setText(tempOtherDetInfo.getRxDetailDesc()
				.toString());
		return convertView;
	}

	public static class ViewHolder {
		protected TextView txtFaqHeader;
		protected TextView txtFaqDetails;
	}

}
