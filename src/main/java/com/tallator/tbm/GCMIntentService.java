/*
 * Receives push messages from the GCM library, turns each one into a system notification that
 * opens IntroActivity, and keeps the device's registration id in the default shared preferences.
 * onMessage copies the title, message and type extras into fields, then showNotification builds
 * the notification from the title field and the message it is passed. Each notification takes a
 * fresh id from a counter kept in preferences. That id serves as both the PendingIntent request
 * code and the notification id, so a new message does not replace an earlier one. onRegistered
 * saves a changed id and asks MyApplication to send it to the server; an empty id is logged to
 * Crashlytics and registration is started again.
 */
package com.tallator.tbm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tallator.tbm.data.User;
import com.tallator.tbm.intro.IntroActivity;

public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService
{
    /**
     * Set only by readExtras and kept on the service instance, so if a message arrives without
     * extras the values from the previous message are used.
     */
    private String type;
    private String title;
    private String message;

    public GCMIntentService()
    {
        // The base class takes the sender id from a string resource read through
        // MyApplication.getAppContext(), so MyApplication.onCreate must already have set that
        // context.
        super(MyApplication.getAppContext().getString(R.string.GOOGLE_PROJECT_NUMBER));
    }

    /**
     * Called only when an empty registration id arrives; it records the stored token and the
     * logged-in user, then logs a bare exception so these lines reach Crashlytics as a non-fatal
     * report.
     */
    private void logPushToken()
    {
        Crashlytics.log("PUSH TOKEN EMPTY");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        String token = prefs.getString("PREFERENCES_DEVICE_REGISTER_ID", "");
        User u = SessionData.getInstance().getUser();
        if (u!=null)
            Crashlytics.log("User name: " + u.getName() + " -- User id: " + u.getUserId() + " -- Push token: " + token);
        else
            Crashlytics.log("No logged user -- Push token: " + token);
        Crashlytics.logException(new Exception());
    }

    private void readExtras(Intent intent)
    {
        Bundle extras = intent.getExtras();
        // With no extras the fields keep their old values; a missing key sets that field to null.
        if (extras!=null)
        {
            title = extras.getString("titulo");
            message = extras.getString("mensaje");
            type = extras.getString("tipo");
        }
    }

    /**
     * Compares the new id with the stored one ("" when none is stored) and acts only on an empty
     * id or a change.
     */
    private void storeRegistrationId(String regId)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        String currentRegId = prefs.getString("PREFERENCES_DEVICE_REGISTER_ID", "");

        Log.i("GCMIntentService", "Previous regId: "+currentRegId);
        Log.i("GCMIntentService", "Current regId: "+regId);
        if (regId==null || regId.isEmpty())
        {
            // The stored id is left untouched here and registration is requested again, which
            // should lead back to onRegistered.
            logPushToken();
            com.google.android.gcm.GCMRegistrar.register(MyApplication.getAppContext(), getString(R.string.GOOGLE_PROJECT_NUMBER));
        }
        else
        {
            // MyApplication.registerGcm registers on every launch, so the same id often comes
            // back; skipping it avoids a server call each time.
            if (currentRegId.equals(regId)==false)
            {
                Log.i("GCMIntentService", "Updating regId in preferences...");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("PREFERENCES_DEVICE_REGISTER_ID", regId);
                editor.apply();
                Log.i("GCMIntentService", "Updating regId in service...");
                MyApplication.updatePushToken();
            }
        }
    }

    /**
     * Returns the stored counter and saves counter + 1: the first call returns 0, the next 1, and
     * so on.
     */
    private int nextPushId()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int pushId = prefs.getInt("PREFERENCES_PUSH_ID", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREFERENCES_PUSH_ID", pushId+1);
        editor.apply();
        return pushId;
    }

    private Intent createIntent()
    {
        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
        // If IntroActivity is already in the task, the activities above it are cleared and, when
        // it is on top, the existing instance receives the intent instead of a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private void showNotification(Context context, String message)
    {
        int pushId = nextPushId();

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tbm_icon_app);

        Intent notificationIntent = createIntent();
        // addFlags keeps the CLEAR_TOP and SINGLE_TOP flags that createIntent set. Starting an
        // activity from a non-activity context needs NEW_TASK.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intents differ only by this request code, so using pushId keeps each notification's
        // PendingIntent separate instead of reusing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, pushId, notificationIntent, 0);

        // The title comes from the field set by readExtras and the text from the parameter; for
        // onDeletedMessages the title is whatever the last message left, possibly null.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.basketball_ball)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setVibrate(new long[]{100, 100, 200, 300});

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(pushId, mBuilder.build());
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        Log.i("GCMIntentService", "Received deleted messages notification");
        // The literal text "onDeletedMessages" is shown as the notification body.
        showNotification(context, "onDeletedMessages");
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        Log.i("GCMIntentService", "Received message. Extras: "+intent.getExtras());
        // Must run before showNotification, which reads the title from the field this fills.
        readExtras(intent);
        showNotification(context, message);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        Log.i("GCMIntentService", "Received recoverable error: "+errorId);
        // The base class decides whether registration is retried.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    public void onError(Context context, String errorId)
    {
        // Errors are only logged; nothing retries here.
        Log.i("GCMIntentService", "Received error: "+errorId);
    }

    @Override
    protected void onRegistered(Context context, String regId)
    {
        Log.i("GCMIntentService", "Device registered: regId = "+regId);
        storeRegistrationId(regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId)
    {
        // The stored registration id is not cleared on unregistration.
        Log.i("GCMIntentService", "Device unregistered");
    }
}
