/*
 * Subclass that wires AllAvailablePagesFragment to its layout through the AndroidAnnotations view
 * API. onCreate registers the fragment with its own notifier. onViewCreated fires that notifier,
 * and onViewChanged then binds the title, bar and list fields and calls init. Unlike the about
 * screen, it attaches no click listeners. onDestroyView clears the bound fields, and builder()
 * creates instances carrying the builder's arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AllAvailablePagesFragment_
    extends AllAvailablePagesFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while init_ registers, then puts the previous one
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null when no view exists, before creation or after destruction.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_all_pages_in_sdk when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_all_pages_in_sdk, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and the bound views, so a new view must be created before they are used
        // again.
        contentView_ = null;
        tvTopBarTitle = null;
        rlTopBar = null;
        rvSectionHeader = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to wait until the view exists, because the lookups read contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AllAvailablePagesFragment_.FragmentBuilder_ builder() {
        return new AllAvailablePagesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        rvSectionHeader = ((RecyclerView) hasViews.internalFindViewById(R.id.rvSectionHeader));
        // Called after all three fields are assigned, since init uses each of them without
        // checking for null.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AllAvailablePagesFragment_.FragmentBuilder_, AllAvailablePagesFragment>
    {


        @Override
        public AllAvailablePagesFragment build() {
            // The new instance is returned as the base type, with the builder's arguments
            // attached.
            AllAvailablePagesFragment_ fragment_ = new AllAvailablePagesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
