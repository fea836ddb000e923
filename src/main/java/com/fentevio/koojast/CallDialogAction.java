/*
 * On every shake it vibrates through the shared Rcall and, while callAnswered is still false, has
 * it press the headset hook using the stored context.
 */
package com.fentevio.koojast;

import android.content.Context;

final class CallDialogAction implements ShakeListener {

    final Rcall call;

    private final Context context;

    CallDialogAction(Rcall call, Context context) {
        this.call = call;
        this.context = context;
    }

    @Override
    public final void onShake() {
        call.vibrate();
        if (!call.callAnswered){
            call.pressHeadsetHook(context);
        }
    }
}
