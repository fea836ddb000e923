/*
 * A Handler that only keeps MainActivity; it handles no messages.
 */
package com.fentevio.koojast;

import android.os.Handler;

final class ThemeHandler extends Handler {

    final MainActivity activity;

    ThemeHandler(MainActivity activity) {
        this.activity = activity;
    }
}
