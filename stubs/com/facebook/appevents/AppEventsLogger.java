// Stand-in for the Facebook SDK 4.x app-events logger: activate/deactivate only log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /**
     * Only logs here; the real SDK queues an app-activation event.
     */
    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp " + applicationId + " from " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i(TAG, "deactivateApp " + applicationId + " from " + context.getClass().getSimpleName());
    }
}
