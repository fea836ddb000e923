/*
 * Stand-in for the toast library ir.github.mylib.mytoast, which can't be had here: a SuperToast
 * shown at the center of the screen.
 */
package ir.github.mylib.mytoast;

import android.content.Context;
import android.view.Gravity;

public class SuperToastCenter extends SuperToast {

	public SuperToastCenter(Context context) {
		super(context, Gravity.CENTER_VERTICAL);
	}
}
