/*
 * Supplies the view of TutorialMainTemplateFragment and binds its pager, page indicator, title and
 * top bar. onCreate registers for view-change notices while this instance's notifier is current.
 * onCreateView keeps the parent's view or inflates fragment_tutorial_main. onViewCreated then
 * sends the notice that binds the fields and calls init(). onDestroyView drops the view and every
 * bound field, so the next view is bound again from scratch.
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
import com.torroren.android.sdk.ui.views.viewpageindicator.CirclePageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialMainTemplateFragment_
    extends TutorialMainTemplateFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent class wins; only when it returns null is the fragment's own
        // layout inflated, and it is not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tutorial_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These are cleared after super.onDestroyView, which can still use them, so no field holds
        // the old view hierarchy once it is gone.
        contentView_ = null;
        vpSlider = null;
        cpiIndicator = null;
        tvTopBarTitle = null;
        rlTopBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is already set at this point, so the lookups made by the notice find the
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, and searches only inside this
        // fragment's view.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        vpSlider = ((ViewPager) hasViews.internalFindViewById(R.id.vpSlider));
        cpiIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.cpiIndicator));
        tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        // init() needs the fields bound above; initOverride() runs last.
        init();
        initOverride();
    }

}
