/*
 * Base branding: a blue primary colour, a dimmed variant derived from it, the default scan logo
 * and a harp note as the scan-done sound.
 */
package com.torroren.android.config

import android.content.Context
import android.graphics.Color
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.integration.configs.AvBranding

open class DefaultBranding : AvBranding() {
    /**
     * Calls universalPrimary, so a subclass that overrides only that method still gets a matching
     * dimmed colour.
     */
    open fun getDimmedPrimary(context: Context) = adjustAlpha(universalPrimary(context), 0.6F)
    fun getPrimaryColor(context: Context) = universalPrimary(context)

    override fun scanLogo(context: Context) = drawable(context, R.drawable.av_scan_logo)

    override fun universalPrimary(context: Context): Int {
        return Color.parseColor("#00a8d0")
    }

    override fun scanDoneSound(context: Context) = R.raw.harp_high_note
}
