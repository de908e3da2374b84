/*
 * Receives core callbacks through IDelegate, stores values the core hands out in SDK preferences,
 * and forwards each event to an optional ScanFlowDelegate. The flow controller is set through
 * setFlowController; while it is null, events still update preferences and currentCoreState but
 * reach no UI. stateChanged records each handled state in the static currentCoreState, and
 * networkBusyStateChanged passes that value on, so the busy callback reports whichever state
 * arrived last. Preference writes use apply, so the preferences are written to storage in the
 * background.
 */
package com.torroren.android.sdk.core;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.IDelegate;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class CoreDelegate implements IDelegate {

    @Pref
    protected SDKPreferences_ preferences;

    @Bean
    protected AVCoreWrapper avCoreWrapper;

    /**
     * Static, so it is shared across instances; it is null until the first handled stateChanged
     * call, and networkBusyStateChanged may pass that null on.
     */
    public static State currentCoreState;
    private ScanFlowDelegate scanFlowDelegate;

    public void setFlowController(ScanFlowDelegate scanFlowDelegate) {
        this.scanFlowDelegate = scanFlowDelegate;
    }

    public ScanFlowDelegate getFlowController() {
        return scanFlowDelegate;
    }

    @Override
    public void labelDetected() {
        LogAV.d("CoreDelegate, labelDetected");
        if (scanFlowDelegate != null) {
            scanFlowDelegate.labelDetected();
        }
    }

    @Override
    public void writeSettings(String settings) {
        LogAV.d("CoreDelegate, writeSettings");
        preferences.edit().coreSettings().put(settings).apply();
    }

    @Override
    public void setUsabilityId(long usabilityId) {
        LogAV.d("CoreDelegate, setUsabilityId: " + usabilityId);
        preferences.edit().suggestedUsabilityID().put(usabilityId).apply();
        if (scanFlowDelegate != null) {
            scanFlowDelegate.showUsabilityId();
        }
    }

    @Override
    public void networkBusyStateChanged(boolean busy) {
        LogAV.d("CoreDelegate, networkBusyStateChanged: " + busy + ", " + currentCoreState);
        if (scanFlowDelegate != null) {
            scanFlowDelegate.showNetworkBusyStateChanged(busy, CoreDelegate.currentCoreState);
        }
    }

    /**
     * paused is never read; only state picks the branch, and a state without a case leaves
     * currentCoreState and the flow controller untouched.
     */
    @Override
    public void stateChanged(State state, boolean paused) {
        String sessionId;
        String sli;
        switch (state) {
            case FindingLabel: {
                LogAV.d("CoreDelegate, FindingLabel");
                currentCoreState = State.FindingLabel;

                // FindingLabel copies the install id and session id from the core into preferences
                // and resets the incident report configuration to the branding default, all before
                // the flow controller hears of it.
                preferences.edit().installId().put(AVCoreWrapper.getInstallId()).apply();
                sessionId = AVCoreWrapper.getSessionId();
                preferences.edit().sessionID().put(sessionId).apply();
                LogAV.d("CoreDelegate, sessionID value: " + sessionId);

                preferences.edit().incidentReportConf().put(CheckIfReal.getCheckIfReal().getDefaultIncidentConfig()).apply();

                if (scanFlowDelegate != null) {
                    scanFlowDelegate.findingLabel();
                }
                break;
            }
            case Authenticating: {
                LogAV.d("CoreDelegate, Authenticating");
                currentCoreState = State.Authenticating;
                sli = AVCoreWrapper.getSlid();
                preferences.edit().savedSLID().put(sli).apply();
                LogAV.d("CoreDelegate, slid value: " + sli);
                String incidentConfig = AVCoreWrapper.getIncidentConfiguration();
                // A configuration that is empty or equals "null" in any letter case keeps the one
                // stored earlier, for example the default written in FindingLabel.
                if (!incidentConfig.isEmpty() && !incidentConfig.equalsIgnoreCase("null")) {
                    preferences.edit().incidentReportConf().put(incidentConfig).apply();
                    LogAV.d("CoreDelegate, incident values: " + incidentConfig);
                }

                if (scanFlowDelegate != null) {
                    scanFlowDelegate.authenticating(sli);
                }
                break;
            }
            case AuthenticationCompleted: {
                LogAV.d("CoreDelegate, AuthenticationCompleted");
                currentCoreState = State.AuthenticationCompleted;
                if (scanFlowDelegate != null) {
                    // saveScanInfo is only called when a flow controller is set. On failure the
                    // flow gets an unexpected error with authComplete true instead of the result.
                    // The slid handed on is read from preferences, meaning the value saved in the
                    // Authenticating branch.
                    if (avCoreWrapper.saveScanInfo()) {
                        scanFlowDelegate.authenticationCompleted(avCoreWrapper.getAuthenticationResult(), preferences.savedSLID().get());
                    } else {
                        scanFlowDelegate.showUnexpectedError("Authentication Complete, cannot save scan info", true);
                    }
                }
                break;
            }
            case NetworkError: {
                LogAV.d("CoreDelegate, NetworkError");
                currentCoreState = State.NetworkError;
                if (scanFlowDelegate != null) {
                    scanFlowDelegate.connectionFailure();
                }
                break;
            }
            case UpdateRequired: {
                LogAV.d("CoreDelegate, UpdateRequired");
                currentCoreState = State.UpdateRequired;
                if (scanFlowDelegate != null) {
                    scanFlowDelegate.showUpdateRequired();
                }
                break;
            }
            case Error: {
                LogAV.d("CoreDelegate, Error");
                currentCoreState = State.Error;
                // The error log is read from the core even when no flow controller will receive
                // it.
                String errorLog = AVCoreWrapper.getErrorLog();
                if (scanFlowDelegate != null) {
                    scanFlowDelegate.showUnexpectedError(errorLog, false);
                }
                break;
            }
        }
    }
}
