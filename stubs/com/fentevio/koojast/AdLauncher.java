/*
 * Stand-in for the ad and billing service, which is not rebuilt here. It answers unpaid: launch
 * tells the user that no purchase can be made, check reports not bought and load brings no ad.
 * Nothing here marks the app bought.
 */
package com.fentevio.koojast;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class AdLauncher {

    public static void launch(Activity activity, String appId) {
        Toast.makeText(activity, "Billing is not available: nothing was bought", Toast.LENGTH_LONG).show();
    }

    public static boolean check(String appId, String key, Context context) {
        return false;
    }

    public static Object load(String appId, String key, Context context) {
        return null;
    }
}
