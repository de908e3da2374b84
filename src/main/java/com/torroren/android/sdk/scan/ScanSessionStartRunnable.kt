/*
 * Starts the top logo animation, then the fragment's scan session if present.
 */
package com.torroren.android.sdk.scan

class ScanSessionStartRunnable(private val scanFragment: ScanFragment) : Runnable {
    override fun run() {

        scanFragment.startInitTopLogoAnimation()

        scanFragment.scanSession?.start()
    }
}
