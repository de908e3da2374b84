/*
 * Backs the screen for a completed scan result: its factory stores branding and the scan result as
 * fragment arguments, and on attach it requires the host activity to act as fragment-handling and
 * campaign delegate.
 */
package com.torroren.android.sdk.integration.views.result

import android.content.Context
import android.os.Bundle
import com.torroren.android.common.result.ScanResultFragment
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvScanResult

class AvResultFragment : ScanResultFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Casts are checked one by one, so the message names the first interface the activity
        // lacks.
        try {
            fragmentHandlingDelegate = activity as IAvFragmentHandlingDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement IAvFragmentHandlingDelegate")
        }

        try {
            campaignDelegate = activity as IAvCampaignDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement IAvCampaignDelegate")
        }
    }

    companion object {
        fun newInstance(branding: AvBranding, scanResult: AvScanResult): AvResultFragment {
            return AvResultFragment().apply {
                // The keys "branding" and "scanResult" are plain strings that any reader of these
                // arguments must match.
                arguments = Bundle().also {
                    it.putSerializable("branding", branding)
                    it.putSerializable("scanResult", scanResult)
                }
            }
        }
    }
}
