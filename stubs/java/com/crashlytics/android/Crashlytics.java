/* Stand-in for the Crashlytics kit, which no package registry serves: a kit that Fabric holds. */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
