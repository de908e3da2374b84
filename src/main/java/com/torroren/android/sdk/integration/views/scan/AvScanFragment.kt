/*
 * Backs the scan screen: its factory stores branding and scan config as arguments, attaching takes
 * the flow delegate from the host activity, and a helper lists the permissions the host should
 * hold before scanning.
 */
package com.torroren.android.sdk.integration.views.scan

import android.content.Context
import android.os.Bundle
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.scan.ScanFragment

open class AvScanFragment : ScanFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only the flow delegate is required here, unlike the result screens, which need
        // fragment-handling and campaign delegates.
        try {
            flowDelegate = activity as IAvFlowDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement IAvFlowDelegate")
        }
    }

    companion object {
        fun newInstance(branding: AvBranding, scanConfig: AvScanConfig): AvScanFragment {
            return AvScanFragment().apply {
                arguments = Bundle().also {
                    it.putSerializable("branding", branding)
                    it.putSerializable("scanConfig", scanConfig)
                }
            }
        }

        /**
         * Builds a new array on each call with seven entries, in this order: camera, flashlight,
         * internet, coarse and fine location, Wi-Fi state and network state.
         */
        fun getRequiredPermissions(): Array<String> {
            val perms = ArrayList<String>()
            perms.add("android.permission.CAMERA")
            perms.add("android.permission.FLASHLIGHT")
            perms.add("android.permission.INTERNET")
            perms.add("android.permission.ACCESS_COARSE_LOCATION")
            perms.add("android.permission.ACCESS_FINE_LOCATION")
            perms.add("android.permission.ACCESS_WIFI_STATE")
            perms.add("android.permission.ACCESS_NETWORK_STATE")
            return perms.toTypedArray()
        }
    }
}
