/*
 * Subclass that makes the annotations of ContactUsTemplateFragment work: it injects the
 * preferences and beans in onCreate, binds the view fields once the view is created and then calls
 * init, and routes the send menu item to onSendClicked. Methods marked for the main thread are
 * overridden to queue the parent method on the main thread, and sendRequest is overridden to run
 * the parent method on a background executor. The view fields and root view are cleared in
 * onDestroyView, so a queued task that runs later sees null views. builder() creates instances
 * through FragmentBuilder_.
 */
package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.userfeedback.ContactUsPostRequest_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;
import com.torroren.android.sdk.utils.ui.DialogFactory_;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactUsTemplateFragment_
    extends ContactUsTemplateFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view used by internalFindViewById; null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Per-fragment notifier that holds this fragment as its listener and calls onViewChanged once
     * the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public static ContactUsTemplateFragment_.FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own one while init_ runs, so
        // registerOnViewChangedListener in init_ registers on it; the previous notifier is
        // restored afterwards, so objects that register later do not attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the parent's onCreate, so the injected fields are already set when any
        // parent code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of searching when no view exists.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the contact layout when the parent returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_us, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the fragment from holding the destroyed view hierarchy;
        // onViewChanged sets them again if a new view is created.
        contentView_ = null;
        tvTopBarTitle = null;
        rlTopBar = null;
        tilFirstName = null;
        tilSurename = null;
        tilMail = null;
        tilMessage = null;
        etFirstName = null;
        etSurename = null;
        etMail = null;
        etMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Each bean and the preferences are obtained for the hosting activity, which is attached
        // by the time onCreate runs.
        preferences = new SDKPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogFactory = DialogFactory_.getInstance_(getActivity());
        backgroundFaktory = BackgroundFaktory_.getInstance_(getActivity());
        contactUsPostRequest = ContactUsPostRequest_.getInstance_(getActivity());
        // Without this the menu callbacks below are not called and the send item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, which binds the fields and
        // then runs init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTopBarTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTopBarTitle));
        rlTopBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlTopBar));
        tilFirstName = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilFirstName));
        tilSurename = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilSurename));
        tilMail = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilMail));
        tilMessage = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilMessage));
        etFirstName = ((TextInputEditText) hasViews.internalFindViewById(R.id.etFirstName));
        etSurename = ((TextInputEditText) hasViews.internalFindViewById(R.id.etSurename));
        etMail = ((TextInputEditText) hasViews.internalFindViewById(R.id.etMail));
        etMessage = ((TextInputEditText) hasViews.internalFindViewById(R.id.etMessage));
        // init runs only after every field above is bound, since it uses the top bar and all four
        // input layouts.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.av_mail_send, menu);
        // The send item is inflated before the parent adds any items of its own.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // Only the send item is handled here; any other id goes to the parent.
        if (itemId_ == R.id.menu_action_mail) {
            return onSendClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showError() {
        // Queues the parent method on the main thread with delay 0 and an empty id, so callers on
        // any thread may use it; it runs after tasks already queued.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactUsTemplateFragment_.super.showError();
            }
        }, 0);
    }

    @Override
    protected void returnBackToScanScreen() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactUsTemplateFragment_.super.returnBackToScanScreen();
            }
        }, 0);
    }

    @Override
    public void createProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactUsTemplateFragment_.super.createProgressDialog();
            }
        }, 0);
    }

    @Override
    public void cancelProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactUsTemplateFragment_.super.cancelProgressDialog();
            }
        }, 0);
    }

    @Override
    protected void sendRequest() {
        // The parent method runs as a background executor task with an empty id, no delay and an
        // empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactUsTemplateFragment_.super.sendRequest();
                } catch (Throwable e) {
                    // Any error from the request is passed to the default uncaught exception
                    // handler, as if it had escaped the thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactUsTemplateFragment_.FragmentBuilder_, ContactUsTemplateFragment>
    {


        @Override
        public ContactUsTemplateFragment build() {
            // The builder's arguments are attached before the fragment is returned.
            ContactUsTemplateFragment_ fragment_ = new ContactUsTemplateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
