/*
 * Plain holder for one row's views. Fields that a branch never looks up stay null, such as
 * iconView for dividers.
 */
package com.torroren.android.sdk.brand.scan.drawer

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class DrawerMenuViewHolder {
    var nameView: TextView? = null
    var iconView: ImageView? = null
    var backgroundLayout: RelativeLayout? = null
    var dividerLine: RelativeLayout? = null
}
