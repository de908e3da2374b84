package com.torroren.android.sdk.brand.scan.item

import com.torroren.android.sdk.brand.scan.drawer.MenuItemType

/**
 * Only itemType is required; payload, position and count default to null.
 */
class ScanItem(
    val itemType: ItemType,
    val payload: MenuItemType? = null,
    val position: Int? = null,
    val count: Int? = null
)
