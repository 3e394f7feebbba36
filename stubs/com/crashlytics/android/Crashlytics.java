// Stand-in for the Crashlytics SDK: breadcrumbs and non-fatal reports go to android.util.Log;
// the user identity set at login is kept in memory so a test can read it back.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i(TAG, "user name: " + name);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.i(TAG, "user email: " + email);
    }

    public static void flush() {
        Log.i(TAG, "flush");
    }

    // Test hooks: the identity last set by the app.
    public static String getUserIdentifier() {
        return userIdentifier;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserEmail() {
        return userEmail;
    }
}
