// Stand-in for Fabric's Kit type: the base of the kits passed to Fabric.with (here only Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
