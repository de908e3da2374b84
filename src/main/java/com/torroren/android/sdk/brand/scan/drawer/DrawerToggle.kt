/*
 * Extends the standard drawer toggle so the options menu is refreshed after each open and close,
 * and so that one queued Runnable runs once the drawer settles.
 */
package com.torroren.android.sdk.brand.scan.drawer

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout

class DrawerToggle(activity: Activity, drawerLayout: DrawerLayout, @StringRes openDrawerContentDescRes: Int, @StringRes closeDrawerContentDescRes: Int, private val invalidateOptionsMenuCallback: () -> Unit) : ActionBarDrawerToggle(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes) {

    /**
     * At most one task is queued, and setting another before the drawer goes idle replaces it.
     */
    private var pendingRunnable: Runnable? = null

    override fun onDrawerClosed(view: View) {
        super.onDrawerClosed(view)
        invalidateOptionsMenuCallback()
    }

    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        invalidateOptionsMenuCallback()
    }

    override fun onDrawerStateChanged(newState: Int) {
        // The local copy lets the mutable nullable property be smart-cast and called.
        val pendingRunnable = pendingRunnable
        if (pendingRunnable != null && newState == DrawerLayout.STATE_IDLE) {
            // Runs on the first idle state, then is cleared so later state changes do not repeat
            // it.
            pendingRunnable.run()
            this.pendingRunnable = null
        }
    }

    fun setPendingRunnable(runnable: Runnable) {
        this.pendingRunnable = runnable
    }
}
