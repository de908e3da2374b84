/*
 * Holds the single ColorInterface instance in a static field and creates it on first request with
 * the application context, so the instance does not keep a reference to the caller's context.
 */
package com.torroren.android.sdk.branding;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ColorInterface_
    extends ColorInterface
{

    private Context context_;
    private static ColorInterface_ instance_;

    private ColorInterface_(Context context) {
        context_ = context;
    }

    public static ColorInterface_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ColorInterface_(context.getApplicationContext());

            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
