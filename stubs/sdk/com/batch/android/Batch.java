// Stand-in for the Batch push SDK (com.batch.android): the activity life-cycle calls the app makes.
// There is no push service here, so they do nothing.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

    private Batch() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
