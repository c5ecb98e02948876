/*
 * Supplies the navigation bar as a fragment whose view is inflated from
 * fragment_main_navigation_bar.
 */
package com.bratetix.microy.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.iuandroid.star258.R;

public class MainNavigationBarFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Passes false so the inflater does not attach the view; the fragment's view is returned
		// for placement.
		View rootView = inflater.inflate(
				R.layout.fragment_main_navigation_bar, container, false);
		
		
		return rootView;
	}
}
