/*
 * Looks up, once per item view, the text view for the entry text and the card that receives the
 * tap listener, so binding reuses them without further lookups.
 */
package com.torroren.android.sdk.ui.elements.sectionedrecyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView itemContent;
    public CardView direction_card_view;

    public ItemViewHolder(View view) {
        super(view);

        itemContent = view.findViewById(R.id.item_content);
        direction_card_view = view.findViewById(R.id.direction_card_view);
    }
}
