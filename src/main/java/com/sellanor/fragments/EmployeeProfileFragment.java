/*
 * Fills a staff profile screen from the EmployeeInfoModel singleton, which the caller loads before
 * creating this fragment. The photo is decoded only when its field is non-empty. Every other field
 * goes straight to a TextView, where a null value shows as empty text. onResume sets the action
 * bar title and up arrow.
 */
package com.sellanor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellanor.global.Global;
import com.sellanor.modelclasses.EmployeeInfoModel;
import com.sellanor.mrx.R;

/**
 * Shows the employee profile loaded into EmployeeInfoModel.
 */
public class EmployeeProfileFragment extends Fragment {

	public static EmployeeProfileFragment newInstance() {
		return new EmployeeProfileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emp_profile, null);
		// The model is read only here, so later changes to it are not shown until the view is
		// created again.
		EmployeeInfoModel empInfo = EmployeeInfoModel.getInstance();

		// The photo is a base64 image, as the patient's is.
		if (!TextUtils.isEmpty(empInfo.getmRxPhotoPath()))
			((ImageView) view.findViewById(R.id.imgEmployee)).setImageBitmap(Global.toBitmap(empInfo.getmRxPhotoPath()));
		((TextView) view.findViewById(R.id.txtEmpName)).setText(empInfo.getmRxName());
		((TextView) view.findViewById(R.id.txtEmpDesignation)).setText(empInfo.getmRxDesignation());
		((TextView) view.findViewById(R.id.txtEmpPhone)).setText(empInfo.getmRxPhNo());
		((TextView) view.findViewById(R.id.txtEmpEmail)).setText(empInfo.getmRxEmail());
		((TextView) view.findViewById(R.id.txtEmpEducation)).setText(empInfo.getmRxEducation());
		((TextView) view.findViewById(R.id.txtEmpExperience)).setText(empInfo.getmRxExperience());
		((TextView) view.findViewById(R.id.txtEmpOtherInfo)).setText(empInfo.getmRxOtherInfo());
		return view;
	}

	@Override
	public void onResume() {
		// The host must be an ActionBarActivity with a support action bar for these calls to work.
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Staff Profile");
	}
}
