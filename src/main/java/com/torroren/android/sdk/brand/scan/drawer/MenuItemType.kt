/*
 * Identifies each drawer entry, and MenuActionRunnable maps each value to an activity call.
 */
package com.torroren.android.sdk.brand.scan.drawer

enum class MenuItemType {
    SCANNING,
    SETTINGS,
    PUSH_NOTIFICATIONS,
    MENU_LINK_1,
    MENU_LINK_2,
    TUTORIAL,
    TROUBLESHOOTING,
    CONTACT_US,
    ABOUT
}
