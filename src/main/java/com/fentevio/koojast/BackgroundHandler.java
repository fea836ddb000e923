package com.fentevio.koojast;

import android.os.Handler;
import android.os.Message;

/**
 * Receives message 0 from DatabaseImportTask once the import is committed, and records
 * "firstrun" so the defaults and the import run only once.
 */
final class BackgroundHandler extends Handler {

    final MainActivity activity;

    BackgroundHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.prefs.edit().putInt("firstrun", 1).commit();
        }
    }
}
