/*
 * Shows one text as a single pager page. newInstance keeps the text in the arguments bundle under
 * DETAILKEY, so a page the pager recreates shows the same text.
 */
package com.sellanor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanor.mrx.R;

/**
 * One page of the drug information pager: a single text.
 */
public class DrugDetailViewPagerContent extends Fragment {

	private static String DETAILKEY = "drugDetail";

	public static DrugDetailViewPagerContent newInstance(String drugDetail) {
		DrugDetailViewPagerContent fragment = new DrugDetailViewPagerContent();
		Bundle bundle = new Bundle();
		bundle.putString(DETAILKEY, drugDetail);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the pager adds the returned view to its container itself.
		View view = inflater.inflate(R.layout.drug_detail_page, container, false);
		((TextView) view.findViewById(R.id.txtDrugDetail)).setText(getArguments().getString(DETAILKEY));
		return view;
	}
}
