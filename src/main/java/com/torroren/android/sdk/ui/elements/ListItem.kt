package com.torroren.android.sdk.ui.elements

import androidx.annotation.DrawableRes

/**
 * One row for StdListAdapter: its title and a drawable resource id used as the icon.
 */
data class ListItem(val title: String, @DrawableRes val icon: Int)
