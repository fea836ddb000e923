/*
 * Relays a drawable's redraw and animation requests: each invalidation sets the drawable again as
 * the action bar background, and its scheduled frames are posted to, or removed from,
 * MainActivity's mainHandler at the uptime they ask for.
 */
package com.fentevio.koojast;

import android.graphics.drawable.Drawable;

/**
 * Below API 17 the action bar background is set through this callback.
 */
final class DrawableCallback implements Drawable.Callback {

    final MainActivity activity;

    DrawableCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        activity.getActionBar().setBackgroundDrawable(who);
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        activity.mainHandler.postAtTime(what, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        activity.mainHandler.removeCallbacks(what);
    }
}
