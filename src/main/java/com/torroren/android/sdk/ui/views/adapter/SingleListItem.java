package com.torroren.android.sdk.ui.views.adapter;

/**
 * A row of a SingleListAdapter; at most one row of a list is checked.
 */
public class SingleListItem {
    public final int position;
    public boolean isChecked;
    public final String name;

    public SingleListItem(int position, boolean isChecked, String name) {
        this.position = position;
        this.isChecked = isChecked;
        this.name = name;
    }
}
