package com.sellanor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellanor.fragments.DrugDetailViewPagerContent;

/**
 * Pages come from drugDetails, while titles and the page count come from pagerHeader. drugDetails
 * therefore needs at least as many entries as pagerHeader.
 */
public class DrugInfoPagerAdapter extends FragmentPagerAdapter {

	private String[] drugDetails;
	private String[] pagerHeader;

	public DrugInfoPagerAdapter(FragmentManager fragmentManager,
			String[] drugDescription, String[] pagerHeaderArray) {
		super(fragmentManager);
		this.drugDetails = drugDescription;
		this.pagerHeader = pagerHeaderArray;
	}

	@Override
	public Fragment getItem(int position) {
		return DrugDetailViewPagerContent.newInstance(drugDetails[position]);
	}

	// This method will return the heading of the view or the title of the view
	// which we are showing as a tab in pager strip.
	@Override
	public CharSequence getPageTitle(int position) {
		// getCount keeps position below the header length, so the modulo leaves the index
		// unchanged.
		return pagerHeader[position % pagerHeader.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return pagerHeader.length;
	}

}
