// Stand-in for the Fabric SDK entry point: Fabric.with(Context, Kit...) starts the kits once and
// only logs which ones were given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            for (Kit kit : kits) {
                Log.i("Fabric", "kit started: " + kit.getClass().getSimpleName());
            }
        }
        return instance;
    }
}
