/*
 * Mirrors five int preferences of "callocinbilling" in check boxes when the view is created, and
 * gives all five one SettingsSwitchListener holding this fragment, so the listener can reach prefs
 * and the box fields.
 */
package com.fentevio.koojast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Settings tab: five check boxes, each shown checked while its key holds 22, and the colour
 * swatches, whose android:onClick goes to MainActivity.onColorClicked.
 */
public class frag_setting extends Fragment {

	SharedPreferences prefs;
	CheckBox callInputCheck;
	CheckBox callOutputCheck;
	CheckBox smsInputCheck;
	CheckBox notificationCheck;
	CheckBox shakeCheck;

	public static frag_setting newInstance() {
		return new frag_setting();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_frag_setting, container, false);
		// Assigned before the bindCheck calls below, which read it.
		prefs = getActivity().getSharedPreferences("callocinbilling", Context.MODE_PRIVATE);
		SettingsSwitchListener listener = new SettingsSwitchListener(this);
		callInputCheck = bindCheck(view, R.id.ch1, "makancallinput", listener);
		callOutputCheck = bindCheck(view, R.id.ch2, "makancallouput", listener);
		smsInputCheck = bindCheck(view, R.id.ch3, "makansmsinput", listener);
		notificationCheck = bindCheck(view, R.id.ch4, "notification", listener);
		shakeCheck = bindCheck(view, R.id.ch5, "shake", listener);
		return view;
	}

	private CheckBox bindCheck(View view, int id, String key, SettingsSwitchListener listener) {
		CheckBox check = (CheckBox) view.findViewById(id);
		// A missing key reads as 11, so the box shows unchecked, like any value other than 22.
		check.setChecked(prefs.getInt(key, 11) == 22);
		check.setOnClickListener(listener);
		return check;
	}

	/**
	 * Enabling and disabling show the same ToastHelper toast.
	 */
	void onOptionEnabled() {
		ToastHelper.showToast(getActivity());
	}

	void onOptionDisabled() {
		ToastHelper.showToast(getActivity());
	}
}
