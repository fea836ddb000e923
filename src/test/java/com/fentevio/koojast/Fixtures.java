package com.fentevio.koojast;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: a fresh database, the app's first run, and the toasts on screen. */
final class Fixtures {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("callocinbilling", 0);
    }

    /** The database handle is static in the app; each test starts from its own empty one. */
    static void freshDatabase() {
        ReporterDatabase.database = null;
    }

    /** Starts the launcher activity and waits until its first-run import has been reported done. */
    static MainActivity firstRun() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (prefs().getInt("firstrun", 0) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** The toast windows on screen. */
    static List<TextView> toasts() {
        ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<TextView> toasts = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof TextView) {
                toasts.add((TextView) view);
            }
        }
        return toasts;
    }

    static List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView toast : toasts()) {
            texts.add(toast.getText().toString());
        }
        return texts;
    }
}
