// Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that turns the
// c2dm REGISTRATION and RECEIVE intents (from GCMRegistrar and GCMBroadcastReceiver) into the
// onRegistered / onUnregistered / onError / onMessage / onDeletedMessages callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";
    static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static final String TAG = "GCMBaseIntentService";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Never called in this stub, so an error such as SERVICE_NOT_AVAILABLE goes straight to
     * onError; the GCM library calls it and, when it returns true, retries registration with
     * backoff.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (ACTION_RECEIVE.equals(action)) {
            if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                onDeletedMessages(context, totalDeleted(intent));
            } else {
                onMessage(context, intent);
            }
        } else {
            Log.w(TAG, "ignoring intent with action " + action);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(EXTRA_ERROR);
        // Unlike the GCM library, which saves the id for GCMRegistrar.getRegistrationId, nothing
        // is stored here.
        if (registrationId != null) {
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            onUnregistered(context, unregistered);
        } else if (error != null) {
            onError(context, error);
        } else {
            Log.w(TAG, "registration intent without result");
        }
    }

    private static int totalDeleted(Intent intent) {
        String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
        if (total == null) {
            return intent.getIntExtra(EXTRA_TOTAL_DELETED, 0);
        }
        try {
            return Integer.parseInt(total);
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad total_deleted: " + total);
            return 0;
        }
    }
}
