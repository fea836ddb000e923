/*
 * Shows the R.string.st7 message as a green SuperToastTop with an alert icon on the right, black
 * 18-size text and the nazanin_b face from a shared TFace.
 */
package com.fentevio.koojast;

import android.content.Context;
import android.graphics.Color;

import ir.github.mylib.mytoast.SuperToastTop;
import ir.fensavex.farsi.TFace;

public final class ToastHelper {

	/**
	 * Created on the first call with that call's context and reused by every later call.
	 */
	static TFace font;

	// Show the st7 message as a toast
	public static void showToast(final Context context ) {

		if ( font == null ) {
			font = new TFace(context);
		}
		// Making a toast
		final SuperToastTop toast = new SuperToastTop(context);
		toast.setAnimations(SuperToastTop.Animations.FLYIN);
		// 3000 ms on screen.
		toast.setDuration(3000);
		toast.setBackground(SuperToastTop.Background.GREEN);
		toast.setIcon(android.R.drawable.ic_dialog_alert,
				SuperToastTop.IconPosition.RIGHT);
		toast.setTextSize(18);
		toast.setTextColor(Color.BLACK);
		toast.setTypeface_Style(font.nazanin_b);
		toast.setText(context.getResources().getString(R.string.st7));

		// Showing the toast
		toast.show();
	}
}
