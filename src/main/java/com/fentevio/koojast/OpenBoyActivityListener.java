/*
 * Click handler that starts activityforBoy through the dialog activity, so no NEW_TASK flag is
 * needed, and ignores any failure.
 */
package com.fentevio.koojast;

import android.content.Intent;
import android.view.View;

final class OpenBoyActivityListener implements View.OnClickListener {


    final activityDialogforBoy dialog;


    OpenBoyActivityListener(activityDialogforBoy dialog) {
        this.dialog = dialog;

    }


    @Override
    public final void onClick(final View view) {
        try {
            Intent gatewayIntent = new Intent(dialog.getApplicationContext(), activityforBoy.class);
            dialog.startActivity(gatewayIntent);
        }catch (Exception e){}
    }
}
