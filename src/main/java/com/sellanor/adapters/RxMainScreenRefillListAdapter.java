/*
 * Lists the prescription IDs in Global.arrRxIds, each row with a delete icon that removes that ID.
 * The adapter is built over that static list, so getView reads it by position and a removal
 * followed by notifyDataSetChanged shortens the list.
 */
package com.sellanor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellanor.activities.MainActivity;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.utils.Callback;

public class RxMainScreenRefillListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private Callback callback;

	public RxMainScreenRefillListAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId, Global.arrRxIds);
		this.context = context;
		// The cast requires a MainActivity context; any other context throws ClassCastException
		// here.
		this.callback = (MainActivity) context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String rxId = Global.arrRxIds.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			final ViewHolder newHolder = new ViewHolder();
			viewHolder = newHolder;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.refill_detail, null);
			viewHolder.txtRxNo = (TextView) convertView
					.findViewById(R.id.txtGenderText);
			viewHolder.imgDelete = (ImageView) convertView
					.findViewById(R.id.imgDeleteIcon);
			viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The holder comes from the icon's tag and the ID from the text currently
					// shown, so a recycled row deletes the ID it displays. Removal is by value; an
					// ID already absent is ignored and no refresh happens.
					ViewHolder vh = (ViewHolder) newHolder.imgDelete.getTag();
					if (vh.txtRxNo != null) {
						if (Global.arrRxIds.contains(vh.txtRxNo.getText()
								.toString())) {
							Global.arrRxIds
									.remove(vh.txtRxNo.getText().toString());
							RxMainScreenRefillListAdapter.this
									.notifyDataSetChanged();
						}
					}
				}
			});
			viewHolder.imgDelete.setTag(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Re-tagged on reuse so the icon keeps pointing at this row's holder.
			viewHolder.imgDelete.setTag(viewHolder);
		}
		viewHolder.txtRxNo.setText(rxId);
		return convertView;
	}

	public static class ViewHolder {

		protected TextView txtRxNo;
		protected ImageView imgDelete;

	}

}
