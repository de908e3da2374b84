/*
 * App-wide singleton bean that shows an alert dialog with a title, a message and an OK button that
 * dismisses it. The AndroidAnnotations @UiThread annotation runs each call on the main thread, so
 * callers may invoke it from any thread.
 */
package com.torroren.android.sdk.utils.ui.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Error dialogs of the scan page.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DialogFactory {

    /**
     * Shows the message with an OK button.
     */
    @UiThread
    public void showErrorDialog(Context context, String title, String errorMessage) {
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(errorMessage)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
            .show();
    }
}
