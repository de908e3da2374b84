/*
 * Generated singleton holder for the branding bean. The first getInstance_ call builds the one
 * instance on the application context and fills every injected field, both the inherited SDK beans
 * and this subclass's own beans. Later calls return the stored instance unchanged.
 */
package com.torroren.android;

import android.content.Context;

import com.torroren.android.helper.HdmiMigration_;
import com.torroren.android.sdk.branding.ColorInterface_;
import com.torroren.android.sdk.config.Migration_;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper_;
import com.torroren.android.sdk.core.CoreDelegate_;
import com.torroren.android.sdk.core.network.offline.LocalLoopServerCommunication_;
import com.torroren.android.sdk.core.network.request.NetworkAppDelegate_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CheckIfRealApp_
    extends CheckIfRealApp
{


    private Context context_;

    private CheckIfRealApp_(Context context) {
        context_ = context;
    }

    public static CheckIfRealApp_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while beans are built, so nothing created during
            // init_ attaches to a view currently being set up. It is restored right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the singleton never holds the possibly short-lived
            // context that was passed in.
            instance_ = new CheckIfRealApp_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static CheckIfRealApp_ instance_;

    /**
     * Most beans come from singleton getInstance_ calls. hdmiMigration, by contrast, is a fresh
     * object, because HdmiMigration_.getInstance_ always constructs a new one.
     */
    private void init_() {
        preferences = new SDKPreferences_(context_);
        migration = Migration_.getInstance_(context_);
        colorInterface = ColorInterface_.getInstance_(context_);
        backgroundFaktory = BackgroundFaktory_.getInstance_(context_);
        coreDelegate = CoreDelegate_.getInstance_(context_);
        networkAppDelegate = NetworkAppDelegate_.getInstance_(context_);
        networkSimulation = LocalLoopServerCommunication_.getInstance_(context_);
        avCoreWrapper = AVCoreWrapper_.getInstance_(context_);
        colorInterfaceOverride = ColorInterfaceOverride_.getInstance_(context_);
        hdmiMigration = HdmiMigration_.getInstance_(context_);
    }

}
