/*
 * Keeps the header title TextView, found by id in the header view, so the section can set its text
 * when binding.
 */
package com.torroren.android.sdk.ui.elements.sectionedrecyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerTitle;

    public HeaderViewHolder(View view) {
        super(view);

        headerTitle = view.findViewById(R.id.header_id);
    }
}
