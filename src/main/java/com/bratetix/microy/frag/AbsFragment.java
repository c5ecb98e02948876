/*
 * Base fragment that gives subclasses an HTTP client created in onCreate, toast helpers, empty
 * back-press and click hooks, and a front/back pair of views of which only one is shown at a time.
 */
package com.bratetix.microy.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratetix.microy.utils.PageFlipper;
import com.loopj.android.http.AsyncHttpClient;

public class AbsFragment extends Fragment implements View.OnClickListener {

	protected AsyncHttpClient mClient;
	/**
	 * Starts true in onCreate; onViewCreated reads it to pick the visible side.
	 */
	protected boolean isFrontSide;
	
	protected View mFrontSide;
	protected View mBackSide;
	protected PageFlipper mPageFlipper;
	
	public void onBackPressed() {}
	
	public final void showToast(int res) {
		showToast(getString(res));
	}
	
	public final void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		isFrontSide = true;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Subclasses must assign both sides before this runs, such as in onCreateView; if either
		// is null, visibility stays as the layout set it.
		if (mFrontSide != null && mBackSide != null) {
			
			if (isFrontSide) {
				mFrontSide.setVisibility(View.VISIBLE);
				mBackSide.setVisibility(View.GONE);
			} else {
				mFrontSide.setVisibility(View.GONE);
				mBackSide.setVisibility(View.VISIBLE);
			}
			
			
		}
	}
	
	@Override
	public void onClick(View view) {}
}
