/*
 * Singleton holder for BracketView: the first getInstance_ call builds the one instance on the
 * application context and injects the ServiceManager singleton, and later calls return it whatever
 * context they pass. The view-change notifier is set to null during building and then restored.
 */
package com.torroren.android.sdk.scan.bracket;

import android.content.Context;

import com.torroren.android.sdk.core.services.ServiceManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BracketView_
    extends BracketView
{

    private Context context_;
    private static BracketView_ instance_;

    private BracketView_(Context context) {
        context_ = context;
    }

    public static BracketView_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BracketView_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        serviceManager = ServiceManager_.getInstance_(context_);
    }

}
