/*
 * Fragment that shows one centered card labelled with its one-based position. The position must be
 * supplied in the arguments bundle under "position" before onCreate runs, because getArguments()
 * returns null when no arguments were set.
 */
package com.fentevio.koojast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperAwesomeCardFragment extends Fragment{
	
	private static final String ARG_POSITION = "position";
	
	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout fl = new FrameLayout(getActivity());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.setLayoutParams(lp);
		// Converts 8 dp to whole pixels; at a density of 2.0 this gives 16 px.
		final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		
		TextView v = new TextView(getActivity());
		// lp is the same object already set on fl, so these margins apply to both the frame and
		// the card.
		lp.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(lp);

		v.setGravity(Gravity.CENTER);
		
		v.setBackgroundResource(R.drawable.background_card);
		// Position 0 shows CARD 1.
		v.setText("CARD " + (position + 1));

		
		fl.addView(v);
		return fl;
	}

}
