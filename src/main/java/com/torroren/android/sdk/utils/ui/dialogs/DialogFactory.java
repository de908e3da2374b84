package com.torroren.android.sdk.utils.ui.dialogs;

import android.app.Activity;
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
     * Shows the message with an OK button; nothing is shown once the activity is finishing.
     */
    @UiThread
    public void showErrorDialog(Context context, String title, String errorMessage) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(errorMessage)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
            .show();
    }
}
