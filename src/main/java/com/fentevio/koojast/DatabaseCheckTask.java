/*
 * Runs AdLauncher.check off the main thread with the first two parameters, which must be Strings,
 * and the stored context, returning its result.
 */
package com.fentevio.koojast;

import android.content.Context;
import android.os.AsyncTask;

final class DatabaseCheckTask extends AsyncTask {

    private Context context;

    public DatabaseCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        final String[] parameters = (String[]) params;
        return AdLauncher.check(parameters[0], parameters[1], context);
    }
}
