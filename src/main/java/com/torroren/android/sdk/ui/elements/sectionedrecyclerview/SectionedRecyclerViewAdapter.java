/*
 * Maps flat adapter positions onto sections by walking them in order and taking away each
 * section's row count, which is one header plus its items, until the position falls inside one.
 * The view type encodes the section index, so onCreateViewHolder can find the section and its
 * layout. onBindViewHolder repeats the same walk and passes the section either a header bind or an
 * item index that starts at 0.
 */
package com.torroren.android.sdk.ui.elements.sectionedrecyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists its sections one after the other in the order they were added, each as its header followed
 * by its items. Section i has view type 2i for its header and 2i + 1 for its items.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
        // Every added section triggers a refresh of the whole list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Sections with 3 and 0 items give 4 + 1 = 5 rows, because an empty section still shows
        // its header.
        int count = 0;
        for (StatelessSection section : sections) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = 1 + sections.get(i).getContentItemsTotal();
            if (position < size) {
                // With sections of 3 and 2 items, position 5 passes the first section (size 4) and
                // becomes 1; in the second section (size 3) it is not 0, so the type is 2 * 1 + 1
                // = 3.
                return position == 0 ? 2 * i : 2 * i + 1;
            }
            position -= size;
        }
        // The message holds the position left after subtracting every section's rows, not the
        // position that was passed in.
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 gives section 1, and because 3 is odd it gets the item layout and an item holder.
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext())
            .inflate(header ? section.headerResourceId : section.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            int size = 1 + section.getContentItemsTotal();
            if (position < size) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    // Subtracting 1 skips the header, so the section's first item is bound with
                    // index 0.
                    section.onBindItemViewHolder(holder, position - 1);
                }
                return;
            }
            position -= size;
        }
    }
}
