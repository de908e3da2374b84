/*
 * Turns a drawer menu choice into a screen change: the action and activity are captured at
 * construction, and run() maps the action to a single call on the activity. Because it is a
 * Runnable, the choice can be stored and executed later instead of at the moment of the click.
 */
package com.torroren.android.sdk.brand.scan

import com.torroren.android.config.ConfigRegistry
import com.torroren.android.sdk.brand.scan.drawer.MenuItemType
import com.torroren.android.sdk.brand.views.about.AboutFragment
import com.torroren.android.sdk.brand.views.contact.ContactUsTemplateFragment_
import com.torroren.android.sdk.brand.views.notifications.fragment.NotificationFragment
import com.torroren.android.sdk.brand.views.settings.SettingsFragment
import com.torroren.android.sdk.brand.views.troubleshooting.TroubleshootingFragment

class MenuActionRunnable(@JvmField val action: MenuItemType?, @JvmField val activity: AvBrandMainActivity) : Runnable {

    /**
     * Each branch builds a new fragment instance on every run, so running the same object twice
     * passes two separate instances.
     */
    override fun run() {
        when (action) {
            MenuItemType.SCANNING -> activity.avOpenScanFragment()
            MenuItemType.CONTACT_US -> activity.openFragment(
                ContactUsTemplateFragment_()
            )
            MenuItemType.ABOUT -> activity.openFragment(AboutFragment())
            MenuItemType.TUTORIAL -> activity.openFragment(ConfigRegistry.environment.mainFragment)
            MenuItemType.MENU_LINK_1 -> activity.openFragment(SettingsFragment())
            MenuItemType.MENU_LINK_2 -> activity.openFragment(SettingsFragment())
            MenuItemType.SETTINGS -> activity.openFragment(SettingsFragment())
            MenuItemType.TROUBLESHOOTING -> activity.openFragment(TroubleshootingFragment())
            // Requires activity.notificationBackend to be non-null, otherwise the !! throws a
            // NullPointerException.
            MenuItemType.PUSH_NOTIFICATIONS -> activity.openFragment(
                NotificationFragment(activity.notificationBackend!!)
            )
            // A null action is accepted and does nothing.
            null -> {
            }
        }
    }
}
