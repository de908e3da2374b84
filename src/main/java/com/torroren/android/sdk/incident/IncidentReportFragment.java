/*
 * Shows an incident report form whose sections (picture, name, email, buying location, comment)
 * start hidden and appear only when listed in a JSON argument, then sends the filled-in report.
 * init hides every section and turns on a visibility flag and a mandatory flag for each listed
 * one. The send menu item runs checkInputError, which also copies the field texts into fields, and
 * then sendRequest, which packs those texts with the optional camera bitmap into an
 * IncidentPostRequest call. sendRequest runs off the main thread and reaches the dialog, toast and
 * navigation only through methods marked to run on the UI thread.
 */
package com.torroren.android.sdk.incident;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.ui.fragments.AbstractHandlingFragment;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.enums.IncidentConfig;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.android.sdk.utils.ui.DialogFactory;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(resName = "fragment_incident_report")
@OptionsMenu(resName = "av_mail_send")
public class IncidentReportFragment extends AbstractHandlingFragment {

    /**
     * Argument key for a JSON string of the form {"incident": [codes]}, where IncidentConfig maps
     * each code to one form section.
     */
    public static final String INCIDENT_CONFIG = "incident_config";

    @ViewById
    protected TextView tvTopBarTitle;

    @ViewById
    protected RelativeLayout rlTopBar;

    @ViewById
    protected ImageButton ibtnCapturePicture;

    @ViewById
    protected RelativeLayout rlName;

    @ViewById
    protected RelativeLayout rlMail;

    @ViewById
    protected RelativeLayout rlBuyingLoc;

    @ViewById
    protected RelativeLayout rlComment;

    @ViewById
    protected RelativeLayout rlPicture;

    @ViewById
    protected TextInputEditText etName;

    @ViewById
    protected TextInputEditText etMail;

    @ViewById
    protected TextInputEditText etBuyingLoc;

    @ViewById
    protected TextInputEditText etComment;

    @Bean
    protected DialogFactory dialogFactory;

    @Bean
    protected BackgroundFaktory backgroundFaktory;

    @Bean
    protected IncidentPostRequest incidentPostRequest;

    /**
     * PNG bytes of bmp, filled by sendRequest only when bmp is set and otherwise passed on as they
     * are.
     */
    byte[] pictureByteArray = null;

    /**
     * Raw JSON read from the arguments in init; a string that fails to parse is logged and leaves
     * every section hidden and optional.
     */
    protected String incidentConfig = "";

    /**
     * Set only after a camera result has been handled, and cleared with the picture for each new
     * view. It is mandatory only when usePictureFlag is set.
     */
    protected boolean imageIsCapturedFlag = false;

    /**
     * Set by init for each section listed in the config; each one makes its field mandatory in
     * checkInputError.
     */
    protected boolean usePictureFlag = false;
    protected boolean useNameFlag = false;
    protected boolean useMailFlag = false;
    protected boolean useBuyingLocFlag = false;
    protected boolean useCommentFlag = false;

    /**
     * Field texts captured by checkInputError and read later by sendRequest on a background
     * thread, so a send must validate first.
     */
    String name;
    String mail;
    String buyingLocation;
    String comment;

    /**
     * Thumbnail from the camera result; init clears it for each new view.
     */
    Bitmap bmp = null;

    /**
     * Created on the first send and afterwards only shown or hidden, so one dialog is reused
     * across sends.
     */
    ProgressDialog progressDialog;

    @AfterViews
    protected void init() {

        // Branding colors and the action bar height style the top bar before any section is shown.
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());

        // A recreated view starts with no picture, so an earlier capture cannot satisfy the
        // picture requirement.
        bmp = null;
        imageIsCapturedFlag = false;
        etMail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Hide every section first so that only those listed in the config end up visible.
        disableAllRelativeLayout();
        setUpListeners();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            incidentConfig = bundle.getString(INCIDENT_CONFIG, "");
        }

        // Each code turns on one section: a list whose codes map to NAME and EMAIL shows those two
        // rows and makes both mandatory, and a repeated code just sets the same flag again. A
        // parse error or a missing incident array is logged and ends the loop, keeping the
        // sections set so far.
        try {
            JSONObject jsonArg = new JSONObject(incidentConfig);
            JSONArray jsonArr = jsonArg.getJSONArray("incident");
            for (int i = 0; i < jsonArr.length(); i++) {
                switch (IncidentConfig.getIncidentConfig(jsonArr.getInt(i))) {
                    case  UPLOAD_PICTURE:
                        usePictureFlag = true;
                        if(rlPicture != null) {
                            rlPicture.setVisibility(View.VISIBLE);
                        }
                        break;
                    case  NAME:
                        useNameFlag = true;
                        if(rlName != null) {
                            rlName.setVisibility(View.VISIBLE);
                        }
                        break;
                    case  EMAIL:
                        useMailFlag = true;
                        if(rlMail != null) {
                            rlMail.setVisibility(View.VISIBLE);
                        }
                        break;
                    case  WHERE_BUY_PRODUCT:
                        useBuyingLocFlag = true;
                        if(rlBuyingLoc != null) {
                            rlBuyingLoc.setVisibility(View.VISIBLE);
                        }
                        break;
                    case  COMMENT:
                        useCommentFlag = true;
                        if(rlComment != null) {
                            rlComment.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            LogAV.e(e.getMessage());
        }
    }

    /**
     * The null checks let a layout without some of these containers still load.
     */
    private void disableAllRelativeLayout() {
        if (rlBuyingLoc != null)
            rlBuyingLoc.setVisibility(View.GONE);
        if(rlComment != null)
            rlComment.setVisibility(View.GONE);
        if (rlMail != null)
            rlMail.setVisibility(View.GONE);
        if (rlName != null)
            rlName.setVisibility(View.GONE);
        if(rlPicture != null)
            rlPicture.setVisibility(View.GONE);
    }

    /**
     * Empty hook that init calls after hiding the sections and before reading the config;
     * subclasses can add listeners here.
     */
    protected void setUpListeners() {

    }

    /**
     * Hides the keyboard and dismisses the progress dialog, shown or hidden, so neither outlives
     * the paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        closeKeyboard();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @OptionsItem(resName = {"menu_action_mail"})
    public boolean onSendClicked() {
        if (!checkInputError()) {
            closeKeyboard();
            sendRequest();
        }
        return true;
    }

    protected void closeKeyboard() {
        // getActivity or getCurrentFocus can be null, for example after detach or when no view has
        // focus; the NullPointerException is caught and logged instead of crashing.
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    this.getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
            );
        } catch (NullPointerException e) {
            LogAV.e("IncidentReportFragment", e.fillInStackTrace());
        }
    }

    @Background
    protected void sendRequest() {

        createProgressDialog();
        if (bmp != null) {
            // Lossless PNG encoding of the camera bitmap into memory.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG,
                    100, stream);
            pictureByteArray = stream.toByteArray();
        }
        IncidentPostRequest.IncidentReportContent reportContent =
                new IncidentPostRequest.IncidentReportContent(comment, buyingLocation, mail, name, pictureByteArray);

        if (incidentPostRequest.sendPost(reportContent)) {
            returnBackToScanScreen();
        } else {
            showError();
        }
        // Hides the dialog after either outcome, so a failed send leaves the form usable for
        // another try.
        cancelProgressDialog();
    }

    @UiThread
    public void showError() {
        // The user may have left the screen while the report was sent.
        if (isAdded()) {
            Toast.makeText(getContext(), getString(R.string.ResultUnexpectedError), Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    protected void returnBackToScanScreen() {
        // getActivity is null once the fragment is detached, and then nothing happens.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected boolean checkInputError() {

        name = etName.getText().toString();
        mail = etMail.getText().toString();
        buyingLocation = etBuyingLoc.getText().toString();
        comment = etComment.getText().toString();

        final String mandatoryFieldMessage = getResources().getString(R.string.ContactUsMandatoryField);
        if (name.isEmpty() && useNameFlag) {
            etName.setError(mandatoryFieldMessage);
            return true;
        } else etName.setError(null);

        if (mail.isEmpty() && useMailFlag) {
            etMail.setError(mandatoryFieldMessage);
            return true;
        } else etMail.setError(null);

        if (buyingLocation.isEmpty() && useBuyingLocFlag) {
            etBuyingLoc.setError(mandatoryFieldMessage);
            return true;
        } else etBuyingLoc.setError(null);

        if (comment.isEmpty() && useCommentFlag) {
            etComment.setError(mandatoryFieldMessage);
            return true;
        } else etComment.setError(null);

        // A missing required picture gets no text error; instead the camera icon is tinted with
        // the brand red.
        if (!imageIsCapturedFlag && usePictureFlag) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera, null);
            // A zero multiply with the red as the add color turns every pixel of the icon that
            // red.
            LightingColorFilter filter = new LightingColorFilter(0x000000, CheckIfReal.getCheckIfReal().getColorInterface().getAv_red());
            ibtnCapturePicture.setColorFilter(filter);
            ibtnCapturePicture.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    @Click
    public void ibtnCapturePictureClicked() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the request code used for the camera capture intent
        if (requestCode == 2) {
            // Any failure while reading the thumbnail, such as null data or extras, is caught and
            // logged, so imageIsCapturedFlag keeps its old value.
            try {
                bmp = (Bitmap) data.getExtras().get("data");
                // Clears the red tint that checkInputError may have set before the thumbnail is
                // shown.
                ibtnCapturePicture.clearColorFilter();
                ibtnCapturePicture.setImageBitmap(bmp);
                imageIsCapturedFlag = true;
            }catch (Exception e){
                LogAV.e("AuthenticResultTemplateActivity, Error with ScenarioPicture");
                LogAV.e(e.getMessage());
            }
        }
    }

    @UiThread
    public void createProgressDialog() {
        // Built on first use with the current context, then reused.
        if (progressDialog == null) {
            progressDialog = dialogFactory.getSimpleProgressBarDialog(getContext());
        }
        progressDialog.show();
    }

    @UiThread
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            // Hidden, not dismissed, so createProgressDialog can show the same dialog again;
            // onPause is where it gets dismissed.
            progressDialog.hide();
        }
    }
}
