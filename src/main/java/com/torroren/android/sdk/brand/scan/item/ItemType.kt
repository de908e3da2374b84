/*
 * Lists the kinds of entries a scan list can hold.
 */
package com.torroren.android.sdk.brand.scan.item

enum class ItemType {
    MAIN_LOGO,
    DIVIDER_ITEM,
    CLICK_ITEM
}
