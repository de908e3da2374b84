/*
 * Horizontal strip of TextView tabs built from the page titles of a ViewPager's adapter.
 * setViewPager must be called after the pager has an adapter; it rebuilds the tabs and registers
 * the strip as a page change listener. Tapping a tab switches the pager to that tab's page.
 * updateTabs recolours every tab from the pager's current item; it runs after each colour change,
 * on setInitialPosition and whenever a page is selected.
 */
package com.torroren.android.sdk.ui.views.pageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager. A tap selects its page; the selected tab is
 * drawn in the selected text colour on a bar of the indicator colour.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * This is read only while setViewPager builds the tabs, so it must be set before that call.
     */
    private boolean distributeEvenly;
    private int selectedTextColor = Color.BLACK;
    private int indicatorColor = Color.DKGRAY;
    private final int textColor = Color.GRAY;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setTabViewSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setSelectedIndicatorColors(int color) {
        indicatorColor = color;
        updateTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // With distributeEvenly, each tab gets width 0 and weight 1, so the tabs share the row
            // width equally; otherwise each tab is as wide as its text.
            LayoutParams params = distributeEvenly
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(tab, params);
        }
        updateTabs();
    }

    /**
     * Opens the page that the caller asked for.
     */
    public void setInitialPosition(int position) {
        viewPager.setCurrentItem(position, false);
        updateTabs();
    }

    private void updateTabs() {
        // The colour setters may be called before setViewPager; in that case there is nothing to
        // colour yet, and the stored colours are applied when the tabs are built.
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == viewPager.getCurrentItem();
            tab.setTextColor(selected ? selectedTextColor : textColor);
            // The selected background keeps the indicator's RGB and sets its alpha to 0x33. For
            // the default DKGRAY, 0xFF444444, this gives 0x33444444, a translucent tint.
            tab.setBackgroundColor(selected ? (indicatorColor & 0x00FFFFFF) | 0x33000000 : Color.TRANSPARENT);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
