/*
 * newInstance gives a fragment with no arguments, and onCreateView only inflates
 * layout_frag_guide, whose first child holds the guide text.
 */
package com.fentevio.koojast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Guide tab: how the app is used.
 */
public class frag_guide extends Fragment {

	public static frag_guide newInstance() {
		return new frag_guide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false, because the fragment manager attaches the returned view to the container itself.
		return inflater.inflate(R.layout.layout_frag_guide, container, false);
	}
}
