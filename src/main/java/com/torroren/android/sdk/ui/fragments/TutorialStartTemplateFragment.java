/*
 * Builds the tutorial pager in init(), once the pager and indicator are bound. It picks a layout
 * list by the is_right_to_left resource and gives the ViewPager a FragmentStatePagerAdapter over
 * that list. It then colours the circle indicator from CheckIfReal's colour interface and attaches
 * it to the pager. Subclasses change the pages by overriding the two layout methods.
 */
package com.torroren.android.sdk.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.ui.views.viewpageindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Tutorial pager: one TutorialContentFragment per layout of createLayouts(), or of
 * createLayoutsRTL() in right-to-left order, which then starts on its last page. A page gets the
 * Continue button if showButton is true when the pager builds it.
 */
@EFragment(resName = "fragment_tutorial_start")
public class TutorialStartTemplateFragment extends AbstractHandlingFragment {

    @ViewById
    protected ViewPager vpSlider;
    @ViewById
    protected CirclePageIndicator cpiIndicator;

    protected boolean showButton = true;

    @AfterViews
    protected void init() {
        final boolean rightToLeft = getResources().getBoolean(R.bool.is_right_to_left);
        // The array is captured by the adapter, so the page list is fixed when init() runs.
        final int[] layouts = rightToLeft ? createLayoutsRTL() : createLayouts();

        // The child fragment manager makes the pages belong to this fragment, so they are restored
        // and removed with it.
        vpSlider.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // showButton is read each time a page is built, not when init() runs, so a change
                // affects pages built later.
                return TutorialContentFragment.newInstance(layouts[position], showButton);
            }

            @Override
            public int getCount() {
                return layouts.length;
            }
        });
        if (rightToLeft) {
            // The right-to-left list is reversed, so with 3 layouts item 2 holds
            // fragment_tutorial1, the first page.
            vpSlider.setCurrentItem(layouts.length - 1);
        }

        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        cpiIndicator.setFillColor(colorInterface.getColorPrimary());
        cpiIndicator.setPageColor(colorInterface.getDivider_line_grey());
        // Attached last, after the adapter and the starting page are set.
        cpiIndicator.setViewPager(vpSlider);
    }

    protected int[] createLayouts() {
        return new int[]{R.layout.fragment_tutorial1, R.layout.fragment_tutorial2, R.layout.fragment_tutorial3};
    }

    protected int[] createLayoutsRTL() {
        return new int[]{R.layout.fragment_tutorial3, R.layout.fragment_tutorial2, R.layout.fragment_tutorial1};
    }
}
