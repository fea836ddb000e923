/*
 * Inflates the upgrade layout and gives each of its two buttons its own listener holding this
 * fragment, through which the listener can reach the hosting activity.
 */
package com.fentevio.koojast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Upgrade tab: both buttons start the purchase.
 */
public class frag_inbilling extends Fragment {

	public static frag_inbilling newInstance() {
		return new frag_inbilling();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_frag_inbilling, container, false);
		// A click here ends in the "Billing is not available" toast, with "boyedapp" still 0.
		view.findViewById(R.id.bthhh).setOnClickListener(new BillingFragmentButtonListener(this));
		view.findViewById(R.id.btiiiiiiiiii).setOnClickListener(new BillingFragmentClickListener(this));
		return view;
	}
}
