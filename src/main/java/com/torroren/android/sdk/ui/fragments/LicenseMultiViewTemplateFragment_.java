/*
 * Supplies the view plumbing for LicenseMultiViewTemplateFragment: it inflates the layout, looks
 * up the four views by id once the view exists, and then calls the parent's init. onCreate
 * registers this object as a view-change listener while its own notifier is installed as the
 * current one, and onViewCreated later fires that notifier, which lands in onViewChanged.
 * onDestroyView clears every view reference, so init only ever runs after a fresh lookup. The
 * builder creates this subclass and attaches the argument bundle that init reads for the starting
 * page.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.ui.views.pageslider.PagerSlidingTabStrip;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseMultiViewTemplateFragment_
    extends LicenseMultiViewTemplateFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * The Fluent builder used to instantiate fragments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier first makes the static registration in init_ attach
        // to it; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept if it returns one; otherwise the layout is inflated without
        // attaching, because the fragment manager adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_license_multiview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view tree be released while the fragment
        // stays on the back stack.
        contentView_ = null;
        tvTopBarTitle = null;
        rlTopBar = null;
        vpSliderLicenseMultiview = null;
        cpiIndicatorLicenseMultiview = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, which binds the fields and then runs init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTopBarTitle = hasViews.internalFindViewById(R.id.tvTopBarTitle);
        rlTopBar = hasViews.internalFindViewById(R.id.rlTopBar);
        vpSliderLicenseMultiview = hasViews.internalFindViewById(R.id.vpSliderLicenseMultiview);
        cpiIndicatorLicenseMultiview = hasViews.internalFindViewById(R.id.cpiIndicatorLicenseMultiview);
        // init dereferences all four views, so it must come after every field is assigned.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LicenseMultiViewTemplateFragment>
    {


        @Override
        public LicenseMultiViewTemplateFragment build() {
            LicenseMultiViewTemplateFragment_ fragment_ = new LicenseMultiViewTemplateFragment_();
            // args holds whatever was put on the builder, such as INITIAL_POSITION, which init
            // reads to choose the starting page.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
