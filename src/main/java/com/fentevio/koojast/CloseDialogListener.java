/*
 * Click handler that finishes the given activityDialogforBoy and swallows any exception thrown
 * while finishing it.
 */
package com.fentevio.koojast;

import android.view.View;

final class CloseDialogListener implements View.OnClickListener {


    final activityDialogforBoy dialog;


    CloseDialogListener(activityDialogforBoy dialog) {
        this.dialog = dialog;

    }


    @Override
    public final void onClick(final View view) {
        try {
            dialog.finish();
        }catch (Exception e){}
    }
}
