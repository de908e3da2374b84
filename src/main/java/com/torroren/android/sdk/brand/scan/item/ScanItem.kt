package com.torroren.android.sdk.brand.scan.item

import com.torroren.android.sdk.brand.scan.drawer.MenuItemType

/**
 * Only itemType is required; position, payload and count default to null.
 */
class ScanItem(
    val itemType: ItemType,
    val position: MenuItemType? = null,
    val payload: Int? = null,
    val count: Int? = null
)
