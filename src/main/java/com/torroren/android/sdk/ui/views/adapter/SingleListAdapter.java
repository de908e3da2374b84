/*
 * Adapter for a single-choice list of SingleListItem rows, shown as checked text views. A row's
 * click listener sets isChecked true on the clicked item and false on all the others. It then
 * calls notifyDataSetChanged, so every visible row redraws from the items' state.
 */
package com.torroren.android.sdk.ui.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * A single-choice list: tapping a row checks it and unchecks the others.
 */
public class SingleListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<SingleListItem> items;

    public SingleListAdapter(Activity activity, List<SingleListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SingleListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's own position field, not its index in the list.
        return items.get(position).position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
            : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        SingleListItem item = items.get(position);
        row.setText(item.name);
        row.setChecked(item.isChecked);
        row.setOnClickListener(view -> {
            for (SingleListItem other : items) {
                // Items are compared by reference, so only the exact object at this index is
                // checked, even if another item has the same name.
                other.isChecked = other == items.get(position);
            }
            notifyDataSetChanged();
        });
        return row;
    }
}
