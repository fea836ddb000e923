/*
 * Finishes MainActivity when the terms are declined; "e123" is left at 0, so the terms dialog
 * comes back on the next start.
 */
package com.fentevio.koojast;

import android.content.DialogInterface;

final class DeclineClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DeclineClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
