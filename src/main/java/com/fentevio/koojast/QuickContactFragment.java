/*
 * Builds its view in code, with no layout file: a vertical LinearLayout with a
 * PagerSlidingTabStrip fixed above a ViewPager, the strip taking its tabs from the pager's
 * adapter.
 */
package com.fentevio.koojast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Icon tabs: a tab strip over a pager whose pages and tab icons come from TabIconPagerAdapter.
 */
public class QuickContactFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(getActivity());
		ViewPager pager = new ViewPager(getActivity());
		pager.setAdapter(new TabIconPagerAdapter(this));
		// The strip reads the pager's adapter here, so setAdapter has to come first.
		tabs.setViewPager(pager);

		// 48 dp converted to pixels for this screen, e.g. 96 at a density of 2.
		final int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		layout.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));
		// Height 0 with weight 1 hands the pager all the height left under the strip.
		layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return layout;
	}
}
