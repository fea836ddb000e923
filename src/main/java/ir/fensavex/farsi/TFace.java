package ir.fensavex.farsi;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's Persian typeface, loaded from the assets.
 */
public class TFace {

	public Typeface nazanin_b;

	public TFace(Context context) {
		nazanin_b = Typeface.createFromAsset(context.getAssets(), "nazanin_b.ttf");
	}
}
