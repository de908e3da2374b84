/*
 * Web-based variant of the result screen: its factory packs branding and the scan result into
 * arguments, and attaching to an activity that is not both a fragment-handling and campaign
 * delegate fails at once.
 */
package com.torroren.android.sdk.integration.views.result

import android.content.Context
import android.os.Bundle
import com.torroren.android.common.result.ResultWebFragment
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvScanResult

class AvResultWebViewFragment : ResultWebFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Rethrowing with the activity in the message turns a bare cast failure into a readable
        // setup error.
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
        fun newInstance(branding: AvBranding, scanResult: AvScanResult): AvResultWebViewFragment {
            return AvResultWebViewFragment().apply {
                // Same keys as the other result screen, so both read one argument layout.
                arguments = Bundle().also {
                    it.putSerializable("branding", branding)
                    it.putSerializable("scanResult", scanResult)
                }
            }
        }
    }
}
