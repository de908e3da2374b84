/*
 * Adapter for a drawer menu built from DrawerMenuItem entries, with each row drawn by its item
 * type. MAIN_LOGO becomes a padded ImageView with the logo, DIVIDER_ITEM a bold title row, and any
 * other type a row with a tinted icon. Only CLICK_ITEM rows are enabled. Colours are read from the
 * CheckIfReal color interface on each getView call, and the row whose position equals
 * mySelectedItem gets the checked background.
 */
package com.torroren.android.sdk.ui.menu;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.ui.elements.DrawerMenuItem;

import java.util.List;

/**
 * Rows of the drawer: the logo, dividers with a title, and clickable rows with an icon. The row at
 * mySelectedItem is highlighted.
 */
public class MenuListAdapter extends BaseAdapter {

    /**
     * Position of the highlighted row, read by getView, with a default of 1. After changing it,
     * call notifyDataSetChanged so the list redraws with the new highlight.
     */
    public int mySelectedItem = 1;

    private final Activity activity;
    private final List<DrawerMenuItem> items;

    public MenuListAdapter(Activity activity, List<DrawerMenuItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per ItemType constant, and getItemViewType returns the constant's
        // ordinal. As a result, a recycled view is only handed to a row of the same type.
        return DrawerMenuItem.ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType().ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows of any other type, including the logo and the dividers, cannot be clicked or
        // selected.
        return items.get(position).getItemType() == DrawerMenuItem.ItemType.CLICK_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuItem item = items.get(position);
        ColorInterface colors = CheckIfReal.getCheckIfReal().getColorInterface();
        // This is 16 dp in pixels. At density 2.0 it is 32 px, which gives the logo 64 px of
        // padding above and below and makes the icon 48 px square.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        if (item.getItemType() == DrawerMenuItem.ItemType.MAIN_LOGO) {
            ImageView logo = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
            logo.setImageResource(R.drawable.ic_logo);
            logo.setPadding(padding, padding * 2, padding, padding * 2);
            logo.setBackgroundColor(colors.getDrawer_logo_background_main());
            return logo;
        }

        // Each property set below is set in both branches, so a reused view carries no styling
        // over from the row it showed before.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        row.setText(item.getName());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        if (item.getItemType() == DrawerMenuItem.ItemType.DIVIDER_ITEM) {
            row.setTypeface(null, Typeface.BOLD);
            row.setTextColor(colors.getDrawer_titles());
            row.setBackgroundColor(colors.getDrawer_divider_line());
            row.setCompoundDrawables(null, null, null, null);
        } else {
            row.setTypeface(null, Typeface.NORMAL);
            row.setTextColor(colors.getDrawer_menu_txt());
            row.setBackgroundColor(position == mySelectedItem ? colors.getDrawer_item_checked() : colors.getDrawer_menu_background());
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // drawables loaded from the same resource.
            Drawable icon = ContextCompat.getDrawable(activity, item.getIcon()).mutate();
            icon.setColorFilter(colors.getDrawer_icon_color(), PorterDuff.Mode.SRC_IN);
            int size = padding * 3 / 2;
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawables(icon, null, null, null);
            row.setCompoundDrawablePadding(padding);
        }
        return row;
    }
}
