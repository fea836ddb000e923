/*
 * When run, it starts activityDialogforBoy from the stored context and silently drops any
 * exception from building the intent or starting the activity.
 */
package com.fentevio.koojast;

import android.content.Context;
import android.content.Intent;

final class CallDialogLauncher implements Runnable {

    final Rcall call;

    private final Context context;

    CallDialogLauncher(Rcall call, Context context) {
        this.call = call;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            Intent dialog = new Intent(context,activityDialogforBoy.class);
            // NEW_TASK is required because the context may be a service or receiver rather than an
            // Activity.
            dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialog);
        }catch (Exception e){}
    }
}
