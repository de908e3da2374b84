/*
 * Extends IncidentReportFragment with the wiring its annotations ask for: it gets the dialog,
 * background and post-request helpers, inflates the report layout, looks up each view by id, hooks
 * up the camera button and the send menu item, and then calls init. Methods marked for the UI
 * thread are posted to the main thread, and sendRequest is posted to a background executor; each
 * runs the parent body there. The order is onCreate, onCreateView, onViewCreated, onViewChanged
 * and then init, so views exist before init reads them, and onDestroyView drops them again.
 * Instances come from the nested builder, which attaches the argument bundle.
 */
package com.torroren.android.sdk.incident;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;
import com.torroren.android.sdk.utils.ui.DialogFactory_;
import com.google.android.material.textfield.TextInputEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentReportFragment_
    extends IncidentReportFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate; this fragment's onViewCreated is what
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ runs, so the listener registered there
        // lands on it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it makes one, otherwise inflates fragment_incident_report
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_incident_report, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references after destruction keeps the fragment from holding the old
        // layout; a new view triggers fresh lookups and another init.
        contentView_ = null;
        tvTopBarTitle = null;
        rlTopBar = null;
        ibtnCapturePicture = null;
        rlName = null;
        rlMail = null;
        rlBuyingLoc = null;
        rlComment = null;
        rlPicture = null;
        etName = null;
        etMail = null;
        etBuyingLoc = null;
        etComment = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The helper instances are tied to the hosting activity, which is set by the time onCreate
        // runs.
        dialogFactory = DialogFactory_.getInstance_(getActivity());
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
        incidentPostRequest = IncidentPostRequest_.getInstance_(getActivity());
        // Without this, the menu callbacks below would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IncidentReportFragment_.FragmentBuilder_ builder() {
        return new IncidentReportFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave null fields, which init and disableAllRelativeLayout
        // tolerate for the section rows.
        tvTopBarTitle = (TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle);
        rlTopBar = (RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar);
        ibtnCapturePicture = (ImageButton) hasViews.internalFindViewById(R.id.ibtnCapturePicture);
        rlName = (RelativeLayout) hasViews.internalFindViewById(R.id.rlName);
        rlMail = (RelativeLayout) hasViews.internalFindViewById(R.id.rlMail);
        rlBuyingLoc = (RelativeLayout) hasViews.internalFindViewById(R.id.rlBuyingLoc);
        rlComment = (RelativeLayout) hasViews.internalFindViewById(R.id.rlComment);
        rlPicture = (RelativeLayout) hasViews.internalFindViewById(R.id.rlPicture);
        etName = (TextInputEditText) hasViews.internalFindViewById(R.id.etName);
        etMail = (TextInputEditText) hasViews.internalFindViewById(R.id.etMail);
        etBuyingLoc = (TextInputEditText) hasViews.internalFindViewById(R.id.etBuyingLoc);
        etComment = (TextInputEditText) hasViews.internalFindViewById(R.id.etComment);
        if (ibtnCapturePicture!= null) {
            ibtnCapturePicture.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ibtnCapturePictureClicked();
                }

            }
            );
        }
        // Runs only after every lookup, since init styles the top bar and toggles the rows.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        int resId = R.menu.av_mail_send;
        menuInflater.inflate(resId, menu);
        // Inflates the send menu before the parent adds anything.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here; any other item goes to the parent.
        if (item.getItemId() == R.id.menu_action_mail) {
            return onSendClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showError() {
        // Posts the parent body to the main thread with no delay, so it can be called from the
        // worker thread of sendRequest.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IncidentReportFragment_.super.showError();
            }

        }
        , 0L);
    }

    @Override
    protected void returnBackToScanScreen() {
        // Navigation is posted to the main thread the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IncidentReportFragment_.super.returnBackToScanScreen();
            }

        }
        , 0L);
    }

    @Override
    public void createProgressDialog() {
        // Showing the dialog is posted to the main thread, because sendRequest calls it from the
        // worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IncidentReportFragment_.super.createProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void cancelProgressDialog() {
        // Hiding the dialog is posted too, so it is queued after the show request.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IncidentReportFragment_.super.cancelProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    protected void sendRequest() {
        // Runs the parent body on the background executor with no delay, keeping the network post
        // off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IncidentReportFragment_.super.sendRequest();
                } catch (Throwable e) {
                    Thread threadToUncaughtExceptionHandler = Thread.currentThread();
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(threadToUncaughtExceptionHandler, e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder whose args bundle becomes the fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<IncidentReportFragment_.FragmentBuilder_, IncidentReportFragment>
    {


        @Override
        public IncidentReportFragment build() {
            // Creates the wiring subclass so the annotations take effect, and hands it the bundle
            // filled through the builder, such as the INCIDENT_CONFIG string.
            IncidentReportFragment_ fragment_ = new IncidentReportFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
