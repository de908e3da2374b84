/*
 * Adjusts the default branding with an orange primary colour, a fixed dimmed colour and
 * app-specific logo and authentic-result drawables.
 */
package com.torroren.android

import android.content.Context
import android.graphics.Color
import com.torroren.android.config.DefaultBranding
import com.torroren.android.hdmi.R

class AppBranding : DefaultBranding() {
    /**
     * Translucent grey shared by the dimmed primary and the scan-instruction background, so both
     * always match.
     */
    private val dimmedColor = Color.parseColor("#88383838")

    override fun universalPrimary(context: Context): Int {
        return Color.parseColor("#ff8400")
    }

    /**
     * Skips the parent's derivation of the dimmed colour from the primary colour.
     */
    override fun getDimmedPrimary(context: Context) = dimmedColor

    override fun scanLogo(context: Context) = drawable(context, R.drawable.ic_actionbar_logo)

    override fun backgroundScanInstruction(context: Context) = dimmedColor

    override fun scanResultAuthentic(context: Context) = drawable(context, R.drawable.scan_result_authentic)
}
