// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric): the base of the tools handed to
// Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
