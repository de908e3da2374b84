/*
 * Keeps one DialogFactory_ per process, created lazily on the first getInstance_ call with the
 * application context. The shared notifier is cleared during construction and restored afterwards.
 * Its one injected bean is wired when the instance is first created.
 */
package com.torroren.android.sdk.utils.ui;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogFactory_
        extends DialogFactory {

    private Context context_;

    private static DialogFactory_ instance_;

    private DialogFactory_(Context context) {
        context_ = context;
    }

    public static DialogFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DialogFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Uses the same application context, so the injected bean is the process-wide
        // BackgroundFaktory_ singleton.
        backgroundFaktory = BackgroundFaktory_.getInstance_(context_);
    }

}
