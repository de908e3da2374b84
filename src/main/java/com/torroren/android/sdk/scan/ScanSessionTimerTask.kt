/*
 * On each timer tick, builds a new scan session from the fragment's device map builder and starts
 * it, replacing any earlier session; with no builder the tick does nothing.
 */
package com.torroren.android.sdk.scan

import com.torroren.android.sdk.scan.session.ScanSessionImpl
import java.util.TimerTask

class ScanSessionTimerTask(private val scanFragment: ScanFragment) : TimerTask() {

    override fun run() {

        scanFragment.avasDeviceMapBuilder?.let { b ->

            scanFragment.scanSession = ScanSessionImpl(
                    scanFragment.requireContext(),
                    scanFragment,
                    scanFragment.scanConfig,
                    b
            )

            scanFragment.scanSession?.start()
        }
    }
}
