/*
 * Lists the callbacks through which CoreDelegate reports core progress and outcomes to the
 * scanning UI, together with the result-display hooks that DefaultScanFlowDelegate implements.
 * CoreDelegate calls these methods only once an instance has been set as its flow controller.
 */
package com.torroren.android.sdk.core;

import android.app.Activity;

import com.torroren.core.Core;
import com.torroren.core.IDelegate;

public interface ScanFlowDelegate {

    void authenticating(String slid);

    void findingLabel();

    void showUsabilityId();

    void authenticationCompleted(Core.AuthenticationResult authenticationResult, String slid);

    void connectionFailure();

    void showNetworkBusyStateChanged(boolean busy, IDelegate.State coreState);

    void labelDetected();

    void result(DefaultScanFlowDelegate.FlowResult result);

    void showAnimatedErrorResult(DefaultScanFlowDelegate.FlowResult result, boolean authComplete);

    void showUpdateRequired();

    void showUnexpectedError(String errorLog, boolean authComplete);

    /**
     * Takes an Activity so that an implementation can start a new screen from it, as
     * DefaultScanFlowDelegate does for Authentic and Counterfeit.
     */
    void showResult(Activity activity, Core.AuthenticationResult authenticationResult, String slid);
}
