/*
 * Shows one alert that cannot be cancelled, with a title, a message and a single positive button
 * whose click is forwarded to the given lambda.
 */
package com.torroren.android.ui.alert

import android.app.AlertDialog
import android.content.Context
import com.torroren.android.hdmi.R

class AlertDialogHelper {

    private lateinit var dialog: AlertDialog

    fun show(
        title: String,
        text: String,
        context: Context,
        onClickListenerPosBtn: (dialogInterface: Any?, which: Any?) -> Unit,
    ) {
        // A second call while the last dialog is still showing does nothing, so repeated calls
        // never stack dialogs.
        if (::dialog.isInitialized && dialog.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(context)

        builder.setTitle(title)
        builder.setMessage(text.trimIndent())

        builder.setCancelable(false)
        builder.setPositiveButton(
            context.resources.getString(R.string.AlertPermissionDeny1PosBtn),
            DialogClickListener(onClickListenerPosBtn)
        )

        dialog = builder.create()
        dialog.show()
    }
}
