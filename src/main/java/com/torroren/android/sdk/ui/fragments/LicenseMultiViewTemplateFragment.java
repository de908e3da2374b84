package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.ui.views.pageslider.PagerSlidingTabStrip;
import com.torroren.android.sdk.ui.views.viewpageindicator.ZoomOutPageTransformer;
import com.torroren.android.sdk.utils.device.MetricsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * This Fragment holds a ViewPager.
 * It is responsible for displaying a indicator how many "pages" are available and what page is currently selected.
 */
@SuppressWarnings("WeakerAccess")
@EFragment(resName = "fragment_license_multiview")
public class LicenseMultiViewTemplateFragment extends AbstractHandlingFragment {


    /**
     * Both entries use the same content layout; only the position passed to each page differs. The
     * size of this array sets the page count.
     */
    public static int[] pages = {R.layout.fragment_license_multiview_content, R.layout.fragment_license_multiview_content};
    public static final String INITIAL_POSITION = "initial_position";
    private static String[] CONTENT;
    @ViewById protected ViewPager vpSliderLicenseMultiview;
    @ViewById protected PagerSlidingTabStrip cpiIndicatorLicenseMultiview;
    @ViewById protected RelativeLayout rlTopBar;
    @ViewById protected TextView tvTopBarTitle;
    /**
     * Defaults to the first page when no arguments are set or the key is missing.
     */
    int initial_position = 0;


    /**
     * Styles the top bar and sets up the pager with its tab indicator,
     * starting at the position passed in the arguments.
     */
    @AfterViews
    protected void init() {
        // Runs once the views are bound, and again each time the view is recreated, for example on
        // return from the back stack.
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        // The top bar is sized to the action-bar height so the title strip lines up with the host
        // screen.
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());
        tvTopBarTitle.setText("");
        Bundle bundle = getArguments();
        if (bundle != null) {
            initial_position = bundle.getInt(INITIAL_POSITION, 0);
        }
        // Titles are filled before the adapter is attached because getPageTitle reads them. Their
        // order matches the positions the license screen passes in: 0 for the EULA, 1 for the
        // terms of use.
        CONTENT = new String[]{getResources().getString(R.string.MenuEula), getResources().getString(R.string.AboutTermsOfUse)};
        FragmentManager fragmentManager = getChildFragmentManager();
        vpSliderLicenseMultiview.setAdapter(new SectionsPagerAdapter(fragmentManager));
        vpSliderLicenseMultiview.setPageTransformer(true, new ZoomOutPageTransformer());
        cpiIndicatorLicenseMultiview.setDistributeEvenly(true);
        // The pager gets its adapter before the indicator is linked to it.
        cpiIndicatorLicenseMultiview.setViewPager(vpSliderLicenseMultiview);
        cpiIndicatorLicenseMultiview.setTabViewSelectedTextColor(CheckIfReal.getCheckIfReal().getColorInterface().getSecondaryColor());
        cpiIndicatorLicenseMultiview.setSelectedIndicatorColors(CheckIfReal.getCheckIfReal().getColorInterface().getColorPrimary());
        cpiIndicatorLicenseMultiview.setInitialPosition(initial_position);
    }


    /**
     * Called when Fragment becomes visible.
     * Fragments are "paused" automatically when they are NOT visible.
     * <p>
     * If the Fragment is added to the backstack and the users clicks back "onResume" is called.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Generates layouts based on current array of pages.
     *
     * @return created layouts
     */
    protected int[] createLayouts() {
        return pages;
    }

    /**
     * A simple pager adapter that represents one ContentFragment per layout in sequence
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the layout at its index plus its position, so one layout can
            // serve several pages.
            return LicenseMultiViewContentFragment_.newInstance(createLayouts()[position], position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range if there are more pages than titles, e.g. page 3
            // of 4 with 2 titles shows title 1 again.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return createLayouts().length;
        }

    }
}
