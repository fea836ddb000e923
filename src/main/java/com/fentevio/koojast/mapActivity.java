/*
 * Fires a VIEW intent for a web URL as soon as it is created. Its second resume is taken as the
 * user coming back: it cancels notification 1, stores 22 under "map" in the callocinbilling
 * preferences and finishes. Pressing back returns to MainActivity instead.
 */
package com.fentevio.koojast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

public class mapActivity extends Activity {
	/**
	 * The first onResume follows onCreate right after the URL is launched, so it must be skipped.
	 */
	boolean firstResume=true ;

	NotificationManager notificationManager ;
	SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		preferences = getSharedPreferences("callocinbilling", MODE_PRIVATE);

		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://cafebazaar.ir/app/ir.fensavex.mapcreator"));
			startActivity(i);
		}catch (Exception e){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; held-key repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent k = new Intent(this, MainActivity.class);
			startActivity(k);
			finish();
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// From the second resume on, the work below runs and the activity closes.
		if (firstResume ) { firstResume = false ; } else {
			notificationManager.cancel(1);
			// commit writes synchronously before finish, so the value is stored when MainActivity
			// next reads it.
			preferences.edit().putInt("map", 22).commit();
			finish();
		}
		super.onResume();
	}
}
