/*
 * Builds the drawer's ordered row list once, in the constructor, and wraps it in a
 * DrawerMenuAdapter. Row order is fixed apart from one optional push-notification row. The static
 * onItemClick handler ties a tapped row back to this menu: it moves the adapter's highlight,
 * redraws the list and hands the row's menu type to the caller's callback.
 */
package com.torroren.android.sdk.brand.scan.drawer

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import com.torroren.android.config.ConfigRegistry
import com.torroren.android.config.DefaultBranding
import com.torroren.android.settings.AppPreferences
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.brand.scan.item.ItemType
import com.torroren.android.sdk.brand.scan.item.ScanItem
import com.torroren.android.sdk.brand.views.notifications.PlayServices

class DrawerMenu(private val activity: Activity, private val branding: DefaultBranding) {

    val adapter: DrawerMenuAdapter

    init {
        // Without the push row there are 10 entries: logo at 0, scanning at 1, settings at 2, help
        // divider at 3. With it, push sits at 3 and every later row shifts down by one. Index 1
        // matches the adapter's initial highlight.
        val items = ArrayList<ScanItem>().apply {
            add(ScanItem(ItemType.MAIN_LOGO))
            add(ScanItem(ItemType.CLICK_ITEM, MenuItemType.SCANNING, R.string.MenuScanning, R.drawable.ic_scan_menu))
            add(ScanItem(ItemType.CLICK_ITEM, MenuItemType.SETTINGS, R.string.MenuSettings, R.drawable.ic_settings_menu))
            // Push notifications entry only when enabled in config, Play Services are available and the preference is on
            if (ConfigRegistry.scanConfig.isPushNotificationOn && PlayServices.areAvailable(activity) && AppPreferences(activity).isPushNotificationEnabled) {
                add(
                    ScanItem(
                        ItemType.CLICK_ITEM,
                        MenuItemType.PUSH_NOTIFICATIONS,
                        R.string.MenuPushNotification,
                        R.drawable.ic_notifications_black_24dp
                    )
                )
            }
            add(ScanItem(ItemType.DIVIDER_ITEM, payload = R.string.MenuDividerHelp))
            add(ScanItem(ItemType.CLICK_ITEM, MenuItemType.TUTORIAL, R.string.TitleTutorial, R.drawable.ic_tutorial_menu))
            add(ScanItem(ItemType.CLICK_ITEM, MenuItemType.TROUBLESHOOTING, R.string.HelpTroubleshooting, R.drawable.ic_troubleshooting_menu))
            add(ScanItem(ItemType.CLICK_ITEM, MenuItemType.CONTACT_US, R.string.HelpContactUs, R.drawable.ic_mail))
            add(ScanItem(ItemType.DIVIDER_ITEM, payload = R.string.MenuDividerAbout))
            add(ScanItem(ItemType.CLICK_ITEM, MenuItemType.ABOUT, R.string.MenuAbout, R.drawable.ic_about_menu))
        }

        adapter = DrawerMenuAdapter(activity, branding, items)
    }

    companion object {
        @JvmStatic
        fun onItemClick(drawerMenu: DrawerMenu, clickCallback: (MenuItemType?) -> Unit, parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The cast expects the list's adapter to yield ScanItem rows, as DrawerMenuAdapter
            // does.
            val item = parent.getItemAtPosition(position) as ScanItem
            // Only clickable rows take the highlight, so tapping the logo or a divider keeps the
            // previous selection.
            if (item.itemType == ItemType.CLICK_ITEM) {
                drawerMenu.adapter.setSelectedPosition(position)
            }
            drawerMenu.adapter.notifyDataSetChanged()
            // Runs for every row type, passing that row's position field even when the row is not
            // clickable.
            clickCallback(item.position)
        }
    }
}
