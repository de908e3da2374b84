/*
 * Supplies a base ScanFlowDelegate in which most callbacks only log, plus static builders that
 * describe result screens as FlowResult objects. showUpdateRequired, showUnexpectedError and
 * showResult pick a builder and pass its FlowResult to result or showAnimatedErrorResult. Those
 * two only log here, so a subclass must override them for anything to be displayed. Authentic and
 * Counterfeit outcomes instead start the branding's result activity directly. Every builder uses
 * the generic result layout and leaves the fields it does not set null.
 */
package com.torroren.android.sdk.core;

import android.app.Activity;
import android.content.Intent;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.Core;
import com.torroren.core.IDelegate;

import java.io.Serializable;

public abstract class DefaultScanFlowDelegate implements ScanFlowDelegate {
    @Override
    public void findingLabel() {
        LogAV.d("DefaultScanFlowDelegate, findingLabel");

    }

    @Override
    public void authenticating(String slid) {
        LogAV.d("DefaultScanFlowDelegate, authenticating");
    }

    @Override
    public void showUsabilityId() {
        LogAV.d("DefaultScanFlowDelegate, showUsabilityId");
    }

    @Override
    public void authenticationCompleted(Core.AuthenticationResult authenticationResult, String slid) {
        LogAV.d("DefaultScanFlowDelegate, authenticationCompleted");
    }

    @Override
    public void connectionFailure() {
        LogAV.d("DefaultScanFlowDelegate, connectionFailure");
    }

    @Override
    public void showNetworkBusyStateChanged(boolean busy, IDelegate.State coreState) {
        LogAV.d("DefaultScanFlowDelegate, showNetworkBusyStateChanged");
    }

    @Override
    public void labelDetected() {
        LogAV.d("DefaultScanFlowDelegate, labelDetected");
    }

    @Override
    public void result(FlowResult result) {
        LogAV.d("DefaultScanFlowDelegate, result");
    }

    @Override
    public void showAnimatedErrorResult(FlowResult result, boolean sendCrashReport) {
        LogAV.d("DefaultScanFlowDelegate, showAnimatedErrorResult");
    }

    @Override
    public void showUpdateRequired() {
        LogAV.d("DefaultScanFlowDelegate, showUpdateRequired");
        // The result is named with the literal text "showUpdateRequired" rather than with a core
        // state or outcome name.
        result(getUpdateRequiredState("showUpdateRequired"));
    }

    @Override
    public void showUnexpectedError(String errorLog, boolean authComplete) {
        LogAV.d("DefaultScanFlowDelegate, showUnexpectedError");
        // The result is always named after the Error state and keeps the core's error log as
        // additionalInfo. authComplete picks the animated error screen over the plain result; for
        // example, CoreDelegate passes true when saving scan info fails after authentication.
        FlowResult flowResult = getCrashedUnexpectedErrorState(IDelegate.State.Error.name(), errorLog);
        if (authComplete) {
            showAnimatedErrorResult(flowResult, false);
        } else {
            result(flowResult);
        }

    }

    @Override
    public void showResult(Activity activity, Core.AuthenticationResult authenticationResult, String slid) {
        LogAV.d("DefaultScanFlowDelegate, showResult");
        // Any outcome without its own case falls to default and is shown as an unexpected error
        // named after the outcome, with no additional info.
        switch (authenticationResult) {
            case Standard2DCode:
                showAnimatedErrorResult(getStandard2DCodeDetectedResult(authenticationResult), false);
                break;
            case UnsupportedLabel:
                showAnimatedErrorResult(getUnsupportedLabelResult(authenticationResult), false);
                break;
            case Authentic:
            case Counterfeit:
                // The caller's activity serves as the Intent's context; slid is not passed on to
                // the result activity.
                Intent resultPage = new Intent(activity, CheckIfReal.getCheckIfReal().getResultTemplateActivity());
                // The extra is true only for Authentic, so Counterfeit opens the same activity
                // with false.
                resultPage.putExtra("isAuthentic", (authenticationResult == Core.AuthenticationResult.Authentic) ? true : false);
                activity.startActivity(resultPage);
                break;
            case ContradictingEvidence:
                showAnimatedErrorResult(getContradictingEvidence(authenticationResult), false);
                break;
            case Timeout:
                showAnimatedErrorResult(getTimeoutResult(authenticationResult), false);
                break;
            default:
                showAnimatedErrorResult(getCrashedUnexpectedErrorState(authenticationResult.name(), null), false);
                break;
        }
    }


    /**
     * Being Serializable, it can travel in an Intent extra or a Bundle. Its boxed fields stay null
     * wherever a builder set nothing; for example, getUpdateRequiredState leaves rescanBtnEnabled
     * null.
     */
    public static class FlowResult implements Serializable {

        public String resultName;
        public Integer layoutRes;
        public Integer topTextRes;
        public Integer imageRes;
        public Integer primaryTxtRes;
        public Integer secondaryTxtRes;
        public Integer primaryBtnTxtRes;
        public PrimaryBtnType primaryBtnType;
        public Boolean rescanBtnEnabled;
        public Boolean reportBtnEnabled;
        public Boolean sendCrashReport;
        public String additionalInfo;


        public enum PrimaryBtnType {
            /**
             * HELP is used by every builder except getUpdateRequiredState, which asks for
             * PLAY_STORE.
             */
            HELP, PLAY_STORE
        }

        /**
         * Only the name and layout are required; builders set the other fields directly after
         * construction.
         */
        public FlowResult(String resultName, Integer layoutRes) {
            this.resultName = resultName;
            this.layoutRes = layoutRes;
        }
    }

    public static int getLayoutGenericResult() {
        return R.layout.result_generic_page;
    }

    /**
     * Builds the same screen as getTimeoutResult apart from the name: an image and no top title.
     */
    public static FlowResult getContradictingEvidence(Core.AuthenticationResult authenticationResult) {
        FlowResult result = new FlowResult(authenticationResult.name(), getLayoutGenericResult());
        result.imageRes = R.drawable.ic_take_too_long;
        result.primaryTxtRes = R.string.ResultCouldNotAuthenticate;
        result.secondaryTxtRes = R.string.ResultCouldNotAuthenticateMessage;
        result.primaryBtnTxtRes = R.string.ResultHelp;
        result.primaryBtnType = FlowResult.PrimaryBtnType.HELP;
        result.rescanBtnEnabled = true;

        return result;
    }

    public static FlowResult getUnsupportedLabelResult(Core.AuthenticationResult authenticationResult) {
        FlowResult result = new FlowResult(authenticationResult.name(), getLayoutGenericResult());
        result.topTextRes = R.string.ResultSorryTitle;
        result.primaryTxtRes = R.string.ResultUnsupportedLabel;
        result.secondaryTxtRes = R.string.ResultUnsupportedLabelMsg;
        result.primaryBtnTxtRes = R.string.ResultHelp;
        result.primaryBtnType = FlowResult.PrimaryBtnType.HELP;
        result.rescanBtnEnabled = true;
        // This is the only builder that enables the report button.
        result.reportBtnEnabled = true;

        return result;
    }

    public static FlowResult getStandard2DCodeDetectedResult(Core.AuthenticationResult authenticationResult) {
        FlowResult result = new FlowResult(authenticationResult.name(), getLayoutGenericResult());
        result.topTextRes = R.string.ResultSorryTitle;
        result.primaryTxtRes = R.string.ResultStandardQRCode;
        result.secondaryTxtRes = R.string.ResultStandardQRCodeMessage;
        result.primaryBtnTxtRes = R.string.ResultHelp;
        result.primaryBtnType = FlowResult.PrimaryBtnType.HELP;
        result.rescanBtnEnabled = true;

        return result;
    }

    public static FlowResult getTimeoutResult(Core.AuthenticationResult authenticationResult) {
        FlowResult result = new FlowResult(authenticationResult.name(), getLayoutGenericResult());
        result.imageRes = R.drawable.ic_take_too_long;
        result.primaryTxtRes = R.string.ResultCouldNotAuthenticate;
        result.secondaryTxtRes = R.string.ResultCouldNotAuthenticateMessage;
        result.primaryBtnTxtRes = R.string.ResultHelp;
        result.primaryBtnType = FlowResult.PrimaryBtnType.HELP;
        result.rescanBtnEnabled = true;

        return result;
    }

    public static FlowResult getCrashedUnexpectedErrorState(String resultName, String additionalInfo) {
        FlowResult result = new FlowResult(resultName, getLayoutGenericResult());
        result.topTextRes = R.string.ResultSorryTitle;
        result.primaryTxtRes = R.string.ResultCrashedUnexpectedError1;
        result.secondaryTxtRes = R.string.ResultCrashedUnexpectedError2;
        result.primaryBtnTxtRes = R.string.ResultHelp;
        result.primaryBtnType = FlowResult.PrimaryBtnType.HELP;
        result.rescanBtnEnabled = true;
        // This is the only builder that sets sendCrashReport. additionalInfo may be null, as when
        // showResult falls to its default case.
        result.sendCrashReport = true;
        result.additionalInfo = additionalInfo;
        return result;
    }

    public static FlowResult getUpdateRequiredState(String resultName) {
        FlowResult result = new FlowResult(resultName, getLayoutGenericResult());
        result.topTextRes = R.string.ResultSorryTitle;
        result.primaryTxtRes = R.string.ResultServerVersionMismatch;
        result.secondaryTxtRes = R.string.ResultNewAppVersion;
        // No rescan or report flag is set, so both stay null on this screen.
        result.primaryBtnTxtRes = R.string.ResultOpenAppStore;
        result.primaryBtnType = FlowResult.PrimaryBtnType.PLAY_STORE;
        return result;
    }
}
