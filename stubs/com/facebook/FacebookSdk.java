// Stand-in for the Facebook SDK 4.x entry point: sdkInitialize only keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    // Test hook: whether the app initialized the SDK.
    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
