/*
 * Persists the SessionData singleton as one JSON string in the default SharedPreferences and loads
 * it back. Both directions use ConnectionManager's shared Gson, so the same custom adapters write
 * and read every field.
 */
package com.tallator.tbm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.SessionData;

import java.lang.reflect.Type;

/**
 * Gestor de base de datos
 */
public class DatabaseUtils {

    public static final String TAG = "DatabaseUtils";
    private static final String PREFERENCES_MY_DATABASE = "PREFERENCES_MY_DATABASE";

    public static void restoreMyDatabaseFromPreferences() {

        final Context context = MyApplication.getAppContext();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        final String myDatabaseJson = sp.getString(PREFERENCES_MY_DATABASE, null);

        Log.d(TAG, "myDatabaseJson restored: " + myDatabaseJson);

        // A null string means nothing has been saved yet, and the current session is then left as
        // it is.
        if (myDatabaseJson != null) {

            final Type objectType = new TypeToken<SessionData>() {
            }.getType();
            final SessionData myDatabase = ConnectionManager.gson.fromJson(myDatabaseJson, objectType);

            // The parsed values are passed to copyFrom on the existing instance rather than
            // replacing the singleton that getInstance returns.
            SessionData.getInstance().copyFrom(myDatabase);
        }
    }

    public static void saveMyDatabaseInPreferences() {

        final SessionData myDatabase = SessionData.getInstance();
        final String myDatabaseJson = ConnectionManager.gson.toJson(myDatabase);

        Log.d(TAG, "myDatabaseJson saved: " + myDatabaseJson);

        final Context context = MyApplication.getAppContext();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final Editor editor = sp.edit();
        editor.putString(PREFERENCES_MY_DATABASE, myDatabaseJson);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the calling onStop does not block on storage.
        editor.apply();
    }

}
