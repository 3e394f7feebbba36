// Stand-in for the GCM client library's GCMRegistrar: register() makes the registration id
// locally ("gcm-" + a name-based UUID of package name and sender ids, so the same app and sender
// always get the same id) and hands it to the app's <package>.GCMIntentService in a c2dm
// REGISTRATION intent; with no sender id it hands over the error "INVALID_SENDER" instead.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(packageName, intentServiceName(packageName));
        String senders = senderIds == null ? "" : String.join(",", senderIds);
        if (senders.isEmpty()) {
            intent.putExtra(GCMBaseIntentService.EXTRA_ERROR, "INVALID_SENDER");
        } else {
            byte[] name = (packageName + ":" + senders).getBytes(StandardCharsets.UTF_8);
            intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "gcm-" + UUID.nameUUIDFromBytes(name));
        }
        context.startService(intent);
    }

    static String intentServiceName(String packageName) {
        return packageName + ".GCMIntentService";
    }
}
