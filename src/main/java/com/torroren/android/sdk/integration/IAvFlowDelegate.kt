package com.torroren.android.sdk.integration

import androidx.annotation.Keep

import com.torroren.android.sdk.integration.dtos.AvScanResult

import java.net.URL

/**
 * this protocol nails your connection to the results of the scan process.
 */
@Keep
interface IAvFlowDelegate {

    /**
     * The scan process completed - either successfully or without success.
     */
    fun avScanDidCompleteWithResult(avScanResult: AvScanResult)

    /**
     * The user can be prompted for the next scan now.
     */
    fun avReadyToScan() {}

    /**
     * An error, which cannot be handled by AvFlow itself, has occurred.
     */
    fun avUnrecoverableError(avScanError: AvScanError, errorUrl: URL? = null)
    /**
     * Reported through avUnrecoverableError; permission denial is split into a one-time case and a
     * permanent case.
     */
    enum class AvScanError { UNKNOWN, CAMERA_UNAVAILABLE, CAMERA_PERMISSION_DENIED_ONCE, CAMERA_PERMISSION_DENIED_PERMANENTLY, OUTDATED, INVALID_API_KEY, POLICY_VIOLATION }

    /**
     * Has an empty default body, so implementers need not override it.
     */
    fun avScanningLabel(SLID: String) {}
}
