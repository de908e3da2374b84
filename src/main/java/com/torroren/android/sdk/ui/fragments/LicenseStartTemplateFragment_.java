/*
 * Supplies the view and dependency plumbing for LicenseStartTemplateFragment: onCreate creates the
 * preferences and the background helper and registers this object for view changes, onCreateView
 * inflates the license layout, and onViewCreated triggers the lookup of every view field. After
 * binding, it attaches click listeners for the two buttons and then calls init, which needs all of
 * these in place. onDestroyView clears the view references, and the builder creates this subclass
 * with its arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseStartTemplateFragment_
    extends LicenseStartTemplateFragment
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
        // This fragment's notifier is installed first so the static registration in init_ attaches
        // to it, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view tree yet or after it is destroyed, lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it supplies one; otherwise the layout is inflated
        // unattached for the fragment manager to add.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_license, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references releases the destroyed view tree; onResume and the click
        // handlers use them, so they rely on a new view being bound first.
        contentView_ = null;
        btnContinue = null;
        btnCancel = null;
        cbLicense1 = null;
        cbLicense2 = null;
        tvLicenseMainText = null;
        tvLicenseText1 = null;
        tvLicenseText2 = null;
        rlLicenseBackground = null;
        rlFragmentCircle = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Both dependencies are set in onCreate, before any view exists, so init can use them as
        // soon as the views are bound.
        preferences = new SDKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views, wires the buttons and runs init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnContinue = hasViews.internalFindViewById(R.id.btnContinue);
        btnCancel = hasViews.internalFindViewById(R.id.btnCancel);
        cbLicense1 = hasViews.internalFindViewById(R.id.cbLicense1);
        cbLicense2 = hasViews.internalFindViewById(R.id.cbLicense2);
        tvLicenseMainText = hasViews.internalFindViewById(R.id.tvLicenseMainText);
        tvLicenseText1 = hasViews.internalFindViewById(R.id.tvLicenseText1);
        tvLicenseText2 = hasViews.internalFindViewById(R.id.tvLicenseText2);
        rlLicenseBackground = hasViews.internalFindViewById(R.id.rlLicenseBackground);
        rlFragmentCircle = hasViews.internalFindViewById(R.id.rlFragmentCircle);
        // A listener is attached only when the button exists in the layout, and each one forwards
        // its click to the matching handler.
        if (btnContinue != null) {
            btnContinue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LicenseStartTemplateFragment_.this.btnContinueClicked();
                }

            });
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LicenseStartTemplateFragment_.this.btnCancelClicked();
                }

            });
        }
        // init runs last because it reads every bound view and the preferences and background
        // helper.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LicenseStartTemplateFragment>
    {


        @Override
        public LicenseStartTemplateFragment build() {
            LicenseStartTemplateFragment_ fragment_ = new LicenseStartTemplateFragment_();
            // The arguments set on the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
