/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing the dialog and button index
 * through unchanged.
 */
package com.torroren.android.ui.alert

import android.content.DialogInterface

class DialogClickListener(val callback: (dialogInterface: Any?, which: Any?) -> Unit): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback(dialog, which)
    }
}
