/*
 * Displays the drug held in the DrugInfoModel singleton, which has to be filled before this view
 * is created. Name, strength and form go to text views, and the image is decoded with
 * Global.toBitmap only when present. The five detail texts and the titles from
 * R.array.drug_info_titles go to DrugInfoPagerAdapter. onResume sets the action bar title and up
 * arrow every time the fragment comes back.
 */
package com.sellanor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellanor.adapters.DrugInfoPagerAdapter;
import com.sellanor.global.Global;
import com.sellanor.modelclasses.DrugInfoModel;
import com.sellanor.mrx.R;

/**
 * Shows the drug loaded into DrugInfoModel, with one pager page per text (uses, how to use, side
 * effects, warning, storage).
 */
public class DrugInfoFragment extends Fragment {

	public static DrugInfoFragment newInstance() {
		return new DrugInfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drug_info, null);
		DrugInfoModel drugInfo = DrugInfoModel.getInstance();

		((TextView) view.findViewById(R.id.txtDrugName)).setText(drugInfo.getmRxDrugName());
		((TextView) view.findViewById(R.id.txtDrugStrength)).setText(drugInfo.getmRxDrugStrength());
		((TextView) view.findViewById(R.id.txtDrugForm)).setText(drugInfo.getmRxDrugFormDescription());
		// A null or empty image string skips decoding, so the layout's own image stays.
		if (!TextUtils.isEmpty(drugInfo.getmRxDrugImage()))
			((ImageView) view.findViewById(R.id.imgDrug)).setImageBitmap(Global.toBitmap(drugInfo.getmRxDrugImage()));

		String[] drugDetails = new String[]{drugInfo.getmRxUses(), drugInfo.getmRxHowToUse(),
				drugInfo.getmRxSideEffects(), drugInfo.getmRxWarning(), drugInfo.getmRxStorage()};
		// Child fragment manager: the pages belong to this fragment.
		((ViewPager) view.findViewById(R.id.drugInfoPager)).setAdapter(new DrugInfoPagerAdapter(
				getChildFragmentManager(), drugDetails, getResources().getStringArray(R.array.drug_info_titles)));
		return view;
	}

	/**
	 * The host must be an ActionBarActivity with a support action bar, or the cast or the call
	 * below fails.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Drug Info");
	}
}
