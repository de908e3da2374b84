/*
 * Lazily builds one shared instance bound to the application context. showErrorDialog is routed
 * onto the UI thread before the inherited dialog code runs, so callers may invoke it from a
 * background thread.
 */
package com.torroren.android.sdk.utils.ui.dialogs;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;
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
                // The current view-change notifier is set aside while init_ runs and restored
                // afterwards, so construction does not register with whatever notifier a caller
                // has active.
                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
                instance_ = new DialogFactory_(context.getApplicationContext());
                instance_.init_();
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
            }
        return instance_;
    }

    private void init_() {
    }

    @Override
    public void showErrorDialog(final Context context, final String title, final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogFactory_.super.showErrorDialog(context, title, errorMessage);
            }
        }, 0L);
    }
}
