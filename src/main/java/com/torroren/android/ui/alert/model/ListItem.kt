package com.torroren.android.ui.alert.model

import androidx.annotation.DrawableRes

/**
 * One row for ListItemAdapter: its title and a drawable resource id used as the icon.
 */
data class ListItem(val title: String, @DrawableRes val icon: Int)
