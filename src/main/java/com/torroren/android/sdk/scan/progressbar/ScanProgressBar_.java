/*
 * Lazily creates one ScanProgressBar_ bound to the application context and returns that instance
 * on every later call. During construction the view-change notifier is swapped to null and then
 * restored, so the bean is built with no notifier active.
 */
package com.torroren.android.sdk.scan.progressbar;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanProgressBar_
    extends ScanProgressBar
{

    private Context context_;
    private static ScanProgressBar_ instance_;

    private ScanProgressBar_(Context context) {
        context_ = context;
    }

    public static ScanProgressBar_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the singleton does
            // not hold on to an activity.
            instance_ = new ScanProgressBar_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
