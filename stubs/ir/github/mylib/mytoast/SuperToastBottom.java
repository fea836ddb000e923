/*
 * Stand-in for the toast library ir.github.mylib.mytoast, which can't be had here: a SuperToast
 * shown at the bottom of the screen.
 */
package ir.github.mylib.mytoast;

import android.content.Context;
import android.view.Gravity;

public class SuperToastBottom extends SuperToast {

	public SuperToastBottom(Context context) {
		super(context, Gravity.BOTTOM);
	}
}
