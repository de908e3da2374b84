/*
 * Switches the scan fragment's UI to the connected state: marks the viewfinder connected, flags
 * both instruction views as detected, and shows the centre loading bar when enabled.
 */
package com.torroren.android.sdk.scan

import android.view.View
import android.widget.ProgressBar
import com.torroren.android.hdmi.R

class ScanReadyRunnable(private val scanFragment: ScanFragment) : Runnable {
    override fun run() {
        scanFragment.viewfinder.setConnected()

        scanFragment.scanBottomInstructionsView?.setDetectedIds(true)
        scanFragment.scanTopInstructionsView?.setDetected(true)

        if (scanFragment.showCenterLoadingBar) {
            // The view is force-unwrapped, so this must run only while the fragment's view exists.
            scanFragment.view!!.findViewById<ProgressBar>(R.id.pbLoadingScanCenter)?.visibility = View.VISIBLE
        }
    }
}
