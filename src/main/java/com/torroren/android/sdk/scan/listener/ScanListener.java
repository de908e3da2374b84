/*
 * Callbacks a scan session uses to report progress to its host: label search and detection,
 * authentication start and result, network busy state, update requirement, and unexpected or
 * connection failures.
 */
package com.torroren.android.sdk.scan.listener;

import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.avcore.legacy.dtos.StateLegacy;

public interface ScanListener {

    void findingLabel();

    void authenticating(String codeName);

    void authenticationCompleted(AvScanResult result);

    void showUsabilityId();

    void networkBusyStateChanged(boolean isBusy, StateLegacy networkState);

    void showUnexpectedError(String reason, boolean fatal);

    void showUpdateRequired();

    void connectionFailure();

    void labelDetected();
}
