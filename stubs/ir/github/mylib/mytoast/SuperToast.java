/*
 * Stand-in for the toast library ir.github.mylib.mytoast, which can't be had here: a small
 * working replacement with only the members the app calls. show() puts a view with the text,
 * icon, colours, size and typeface on screen through the WindowManager for the duration;
 * dismiss() and cancelAllSuperToasts() take it down.
 */
package ir.github.mylib.mytoast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * show() posts attach() to the main looper, and attach() first calls dismiss(), so showing the
 * same toast again replaces its earlier view. attach() then builds a TextView from the settings
 * and adds it through the WindowManager as a non-touchable toast window, centered horizontally at
 * the subclass's gravity. It also records the toast in the static showing list and schedules
 * dismiss() after duration milliseconds. cancelAllSuperToasts() loops over a copy of that list
 * because dismiss() removes entries from it.
 */
public class SuperToast {

	public enum Animations {
		FLYIN(android.R.style.Animation_Translucent);

		final int style;

		Animations(int style) {
			this.style = style;
		}
	}

	public enum Background {
		BLACK(0xff212121), BLUE(0xff1976d2), GREEN(0xff43a047), RED(0xffd32f2f), ORANGE(0xffef6c00), PURPLE(0xff7b1fa2);

		final int color;

		Background(int color) {
			this.color = color;
		}
	}

	public enum IconPosition {
		LEFT, RIGHT
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final List<SuperToast> showing = new ArrayList<>();

	private final Context context;
	private final int gravity;
	private int animation = android.R.style.Animation_Toast;
	private int duration = 2000;
	private int background = Background.BLACK.color;
	private int iconRes;
	private IconPosition iconPosition = IconPosition.LEFT;
	private int textSize = 16;
	private int textColor = Color.WHITE;
	private Typeface typeface;
	private CharSequence text = "";
	private TextView view;

	private final Runnable showTask = this::attach;
	private final Runnable dismissTask = this::dismiss;

	protected SuperToast(Context context, int gravity) {
		this.context = context;
		this.gravity = gravity;
	}

	public void setAnimations(Animations animations) {
		animation = animations.style;
	}

	/** In milliseconds. */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setBackground(Background background) {
		this.background = background.color;
	}

	public void setIcon(int iconRes, IconPosition position) {
		this.iconRes = iconRes;
		this.iconPosition = position;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTypeface_Style(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	/** May be called from any thread; the view is put on screen on the main thread. */
	public void show() {
		handler.post(showTask);
	}

	public void dismiss() {
		handler.removeCallbacks(showTask);
		handler.removeCallbacks(dismissTask);
		if (view != null) {
			windowManager().removeView(view);
			view = null;
		}
		showing.remove(this);
	}

	public static void cancelAllSuperToasts() {
		for (SuperToast toast : new ArrayList<>(showing)) {
			toast.dismiss();
		}
	}

	private void attach() {
		dismiss();
		TextView toast = new TextView(context);
		toast.setText(text);
		toast.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		toast.setTextColor(textColor);
		toast.setBackgroundColor(background);
		toast.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		toast.setPadding(padding, padding, padding, padding);
		toast.setCompoundDrawablePadding(padding);
		if (typeface != null) {
			toast.setTypeface(typeface);
		}
		Drawable icon = icon();
		if (icon != null) {
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			toast.setCompoundDrawables(iconPosition == IconPosition.LEFT ? icon : null, null,
					iconPosition == IconPosition.RIGHT ? icon : null, null);
		}

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
		params.windowAnimations = animation;
		windowManager().addView(toast, params);
		view = toast;
		showing.add(this);
		handler.postDelayed(dismissTask, duration);
	}

	/** Null when iconRes names no drawable, such as the -1 the receivers leave for an unknown number. */
	private Drawable icon() {
		try {
			return context.getResources().getDrawable(iconRes);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private WindowManager windowManager() {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
