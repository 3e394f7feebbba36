// Stand-in for the GCM client library's GCMBroadcastReceiver: forwards the c2dm RECEIVE and
// REGISTRATION broadcasts to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (GCMBaseIntentService.ACTION_RECEIVE.equals(action)
                || GCMBaseIntentService.ACTION_REGISTRATION.equals(action)) {
            String packageName = context.getPackageName();
            Intent service = new Intent(intent);
            service.setClassName(packageName, GCMRegistrar.intentServiceName(packageName));
            context.startService(service);
        }
    }
}
