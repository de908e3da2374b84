/* Stand-in for the Crashlytics NDK kit, which no package registry serves: a kit that Fabric holds. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsNdk extends Fabric.Kit {
}
