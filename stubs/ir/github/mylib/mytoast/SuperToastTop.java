/*
 * Stand-in for the toast library ir.github.mylib.mytoast, which can't be had here: a SuperToast
 * shown at the top of the screen.
 */
package ir.github.mylib.mytoast;

import android.content.Context;
import android.view.Gravity;

public class SuperToastTop extends SuperToast {

	public SuperToastTop(Context context) {
		super(context, Gravity.TOP);
	}
}
