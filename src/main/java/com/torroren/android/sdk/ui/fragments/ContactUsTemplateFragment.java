/*
 * Contact form screen that validates the first name, e-mail and message fields, then posts them
 * with ContactUsPostRequest on a background thread and closes the screen on success or shows a
 * toast on failure. The send menu action runs checkInputError, which copies the field texts into
 * the string fields that sendRequest later reads off the main thread. sendRequest drives the
 * dialog, the result and navigation through UI-thread methods, so the main queue runs them in the
 * order show dialog, then go back or show the error, then hide the dialog. init only styles the
 * top bar and input layouts with the branding colors.
 */
package com.torroren.android.sdk.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.userfeedback.ContactUsPostRequest;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.android.sdk.utils.ui.DialogFactory;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(resName = "fragment_contact_us")
@OptionsMenu(resName = "av_mail_send")
public class ContactUsTemplateFragment extends AbstractHandlingFragment {

    @ViewById
    TextInputEditText etFirstName, etSurename, etMail, etMessage;
    @ViewById
    TextInputLayout tilFirstName, tilSurename, tilMail, tilMessage;

    @Bean
    protected BackgroundFaktory backgroundFaktory;
    @Bean
    protected DialogFactory dialogFactory;
    @ViewById
    protected RelativeLayout rlTopBar;
    @ViewById
    protected TextView tvTopBarTitle;

    @Pref
    protected SDKPreferences_ preferences;
    @Bean
    protected ContactUsPostRequest contactUsPostRequest;


    /**
     * Snapshot of the field texts taken by checkInputError on the main thread and read by
     * sendRequest on a background thread; they hold what the last validation saw, even when it
     * failed.
     */
    protected String firstName, surename, eMail, message;
    /**
     * Created on first use and reused for every later send; onPause dismisses it.
     */
    ProgressDialog progressDialog;

    @AfterViews
    protected void init(){
        // All colors come from the shared branding object, so every input layout gets the same
        // checked and unchecked pair.
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        // The value from MetricsUtil is truncated by the int cast, e.g. 56.7 becomes 56.
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());

        backgroundFaktory.setTextInputLayoutColor(tilFirstName, colorInterface.getCbCheckedColor(), colorInterface.getCbUnCheckedColor());
        backgroundFaktory.setTextInputLayoutColor(tilSurename, colorInterface.getCbCheckedColor(), colorInterface.getCbUnCheckedColor());
        backgroundFaktory.setTextInputLayoutColor(tilMail, colorInterface.getCbCheckedColor(), colorInterface.getCbUnCheckedColor());
        backgroundFaktory.setTextInputLayoutColor(tilMessage, colorInterface.getCbCheckedColor(), colorInterface.getCbUnCheckedColor());
    }
    @Override
    public void onResume() {
        super.onResume();
        LogAV.d("ContactUsTemplateFragment, onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogAV.d("ContactUsTemplateFragment, onPause");
        // Hides the keyboard and dismisses the progress dialog on pause, so neither stays over
        // whatever screen comes next. A hidden dialog still holds its window, so it is dismissed too.
        closeKeyboard();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @OptionsItem(resName = "menu_action_mail")
    protected boolean onSendClicked(){
        // checkInputError returns true when a field is invalid, so the request goes out only when
        // it returns false.
        if(!checkInputError()) {
            closeKeyboard();
            sendRequest();
        }
        // Returning true marks the menu item as handled even when validation failed and nothing
        // was sent.
        return true;
    }

    protected void closeKeyboard() {
        try {
            // getActivity() is null once the fragment is detached, and getCurrentFocus() is null
            // when no view has focus; either case ends in the NullPointerException below, which is
            // logged instead of thrown.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().
                    getCurrentFocus().getWindowToken(), 0);
        }catch (NullPointerException e){
            LogAV.e("ContactUsTemplateFragment", e.fillInStackTrace());
        }
    }

    @Background
    protected void sendRequest(){
        createProgressDialog();
        ContactUsPostRequest.UserContactUsContent userContactUsContent =
                new ContactUsPostRequest.UserContactUsContent(eMail, firstName, surename, message);
        // sendPost blocks this thread until it reports success or failure.
        if(contactUsPostRequest.sendPost(userContactUsContent)) {
            returnBackToScanScreen();
        }else {
            showError();
        }
        // Queued after the go-back or toast task, so the dialog is hidden after navigation has
        // been requested.
        cancelProgressDialog();
    }

    @UiThread
    public void showError() {
        // The user may have left the screen while the form was sent.
        if (isAdded()) {
            Toast.makeText(getContext(), getString(R.string.ResultUnexpectedError), Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    protected void returnBackToScanScreen(){
        // Null once the fragment is detached, which can happen while the request is still running.
        if (getActivity() != null) {
            // Hands control to the activity's back handling, which leaves this screen as a press
            // of back would.
            getActivity().onBackPressed();
        }
    }

    protected boolean checkInputError(){
        // All four texts are copied before any check, so sendRequest also gets the surname, which
        // is never validated and may be empty.
        firstName = etFirstName.getText().toString();
        surename = etSurename.getText().toString();
        eMail = etMail.getText().toString();
        message = etMessage.getText().toString();

        String fieldNotEmpty = getResources().getString(R.string.ContactUsMandatoryField);

        // Checks stop at the first invalid field, in the order first name, e-mail, message, and
        // later fields keep any error shown earlier. For example, an empty first name with the
        // e-mail "abc" marks only the first name.
        if(firstName.isEmpty()){
            etFirstName.setError(fieldNotEmpty);
            return true;
        }else {
            etFirstName.setError(null);
        }

        // Only an '@' somewhere in the text is required, so "a@" passes; a bad address gets the
        // same mandatory-field text as an empty one.
        if (eMail.isEmpty() || !eMail.contains("@")){
            etMail.setError(fieldNotEmpty);
            return true;
        }else{
            etMail.setError(null);
        }

        if(message.isEmpty()){
            etMessage.setError(fieldNotEmpty);
            return true;
        }else {
            etMessage.setError(null);
        }

        return false;
    }

    @UiThread
    public void createProgressDialog() {
        // A dialog that cancelProgressDialog hid is shown again instead of a new one being
        // created.
        if (progressDialog == null) {
            progressDialog = dialogFactory.getSimpleProgressBarDialog(getContext());
        }
        progressDialog.show();
    }

    @UiThread
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            // hide() keeps the dialog object, so createProgressDialog can show it again on the
            // next send.
            progressDialog.hide();
        }
    }

}
