/*
 * Keeps one BackgroundFaktory_ per process, created lazily on the first getInstance_ call. It
 * holds the application context rather than the caller's context, so a passed activity is not
 * retained.
 */
package com.torroren.android.sdk.utils.ui;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BackgroundFaktory_
        extends BackgroundFaktory {

    private Context context_;

    private static BackgroundFaktory_ instance_;

    private BackgroundFaktory_(Context context) {
        context_ = context;
    }

    public static BackgroundFaktory_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active notifier is cleared while the singleton is built and restored afterwards.
            // This keeps the instance from attaching to the caller's current view-change notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BackgroundFaktory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * BackgroundFaktory has no injected fields, so there is nothing to set up.
     */
    private void init_() {
    }

}
