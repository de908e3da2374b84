/*
 * Backs the screen shown when a scan fails: on attach it takes the fragment-handling and campaign
 * delegates from its host activity, and its factory puts branding and the scan error into the
 * fragment arguments.
 */
package com.torroren.android.sdk.integration.views.result

import android.content.Context
import android.os.Bundle
import com.torroren.android.result.ResultFragment
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding

class AvResultErrorFragment : ResultFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Each cast is rethrown with the activity named in the message, so a host missing an
        // interface fails at attach with a clear reason.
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
        fun newInstance(branding: AvBranding, scanError: IAvFlowDelegate.AvScanError): AvResultErrorFragment {
            return AvResultErrorFragment().apply {
                // Arguments survive fragment recreation; readers must use the same "branding" and
                // "scanError" keys.
                arguments = Bundle().also {
                    it.putSerializable("branding", branding)
                    it.putSerializable("scanError", scanError)
                }
            }
        }
    }
}
