package com.fentevio.koojast;

import android.content.DialogInterface;

final class AcceptClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    AcceptClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // onCreate shows the terms dialog only while "e123" is 0.
        activity.prefs.edit().putInt("e123", 1).commit();
    }
}
