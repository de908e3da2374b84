/*
 * Subclass that wires up the annotated fragment. In onCreate it builds the preferences and the
 * shared service instances and registers for view callbacks. onCreateView inflates the layout.
 * onViewCreated then triggers onViewChanged, which looks up each view by id, attaches the click
 * handlers and finally calls init. onDestroyView drops every view reference, and builder() creates
 * instances with arguments.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.services.StorageService_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordingModuleFragment_
    extends RecordingModuleFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this fragment on its own notifier; the previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then find
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only if the parent class supplied no view; attachToRoot is false
        // because the fragment manager adds the view to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_recording_module, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps no reference to a destroyed view hierarchy; they are bound again
        // when the view is recreated.
        contentView_ = null;
        tvTopBarTitle = null;
        rlTopBar = null;
        cbSelectAll = null;
        btnModuleDelete = null;
        btnModuleUpload = null;
        lvRecUpload = null;
        tvStorage = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new SDKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        storageService = StorageService_.getInstance_(getActivity());
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, so the fields are re-bound and init runs again each time the view
        // is recreated.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        cbSelectAll = ((CheckBox) hasViews.internalFindViewById(R.id.cbSelectAll));
        btnModuleDelete = ((Button) hasViews.internalFindViewById(R.id.btnModuleDelete));
        btnModuleUpload = ((Button) hasViews.internalFindViewById(R.id.btnModuleUpload));
        lvRecUpload = ((ListView) hasViews.internalFindViewById(R.id.lvRecUpload));
        tvStorage = ((TextView) hasViews.internalFindViewById(R.id.tvStorage));
        // A layout without this button gets no click handler and no error.
        if (btnModuleDelete!= null) {
            btnModuleDelete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecordingModuleFragment_.this.btnModuleDeleteClicked();
                }

            }
            );
        }
        if (btnModuleUpload!= null) {
            btnModuleUpload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecordingModuleFragment_.this.btnModuleUploadClicked();
                }

            }
            );
        }
        // Called last so that every view field is bound before init uses it.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RecordingModuleFragment>
    {


        @Override
        public RecordingModuleFragment build() {
            // Builds the subclass, so the wiring above applies to every instance made this way.
            RecordingModuleFragment_ fragment_ = new RecordingModuleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
