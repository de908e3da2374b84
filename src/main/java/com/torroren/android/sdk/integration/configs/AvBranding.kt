/*
 * Supplies the colors, drawables and sound resource used to theme the scan and result screens.
 * Each method builds its value when called, and the class is open and Serializable, so a subclass
 * instance can be passed on and override any open method. Most color defaults lead back to
 * universalPrimary or universalSecondary, so overriding those two recolors everything that is not
 * overridden separately. A few fixed colors ignore them: red, gray, white and the text grays.
 * Derived shades come from the companion helpers adjustAlpha and adjustBrightness, and every
 * drawable is loaded through the companion drawable helper.
 */
package com.torroren.android.sdk.integration.configs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep

import com.torroren.android.hdmi.R

import java.io.Serializable

import kotlin.math.roundToInt

/**
 * You may subclass from this class and override any method to modify the GUI according to your needs.
 */
@Keep
open class AvBranding : Serializable {

    /**
     * Used as the main branding color.
     */
    open fun colorPrimary(context: Context): Int = universalPrimary(context)

    /**
     * fragmentStrokeDefault and fragmentStrokeWarning are derived from this value, so overriding
     * it changes those strokes too.
     */
    open fun background(context: Context): Int = universalPrimary(context)

    open fun textViewPrimary(context: Context): Int = Color.parseColor("#565655")
    /**
     * Same RGB as textViewPrimary with a leading alpha byte of 0x88 (136 of 255), so the secondary
     * text is partly transparent.
     */
    open fun textViewSecondary(context: Context): Int = Color.parseColor("#88565655")

    /**
     * background of whole result screen
     */
    @Keep
    open fun resultBackgroundGeneric(): Int? = null

    /**
     * Nullable like resultBackgroundGeneric and takes no Context; the default returns null, so it
     * supplies no color.
     */
    @Keep
    open fun resultBackgroundUnauthentic(): Int? = null

    /**
     * The result buttons pair the two universal colors: the center button is primary with
     * secondary text, and the bottom button is the reverse.
     */
    @Keep
    open fun resultButtonCenterBackground(context: Context): Int = universalPrimary(context)

    @Keep
    open fun resultButtonCenterText(context: Context): Int = universalSecondary(context)

    @Keep
    open fun resultButtonBottomBackground(context: Context): Int = universalSecondary(context)

    @Keep
    open fun resultButtonBottomText(context: Context): Int = universalPrimary(context)


    /**
     * Derived from background rather than universalPrimary; an opaque background (alpha 255) gives
     * alpha 255 × 0.6 = 153 with the same RGB.
     */
    open fun fragmentStrokeDefault(context: Context): Int = adjustAlpha(background(context), 0.6f)
    /**
     * A fixed red that neither universal color affects.
     */
    open fun fragmentStrokeFake(): Int = red()
    /**
     * Currently the same value as fragmentStrokeDefault, but overriding one leaves the other
     * unchanged.
     */
    open fun fragmentStrokeWarning(context: Context): Int = adjustAlpha(background(context), 0.6f)

    /**
     * These three are not open, so a subclass can change them only through universalPrimary and
     * textViewPrimary.
     */
    fun resultTextTitle(context: Context): Int = universalPrimary(context)
    fun resultTextAuthentic(context: Context): Int = textViewPrimary(context)
    fun resultTextFake(context: Context): Int = textViewPrimary(context)

    /**
     * color of border for title frame
     */
    open fun fragmentBackgroundTitle(context: Context): Int = universalPrimary(context)
    /**
     * color of center circle for result screen
     */
    open fun fragmentBackgroundCircleCenter(): Int = Color.WHITE
    /**
     * color of title text
     */
    open fun fragmentTextTitle(): Int = Color.WHITE

    open fun actionbarBackground(context: Context): Int = universalPrimary(context)

    open fun checkboxChecked(context: Context): Int = universalPrimary(context)
    /**
     * The unchecked state uses the fixed gray, not a branding color.
     */
    open fun checkboxUnchecked(context: Context): Int = gray()

    // Main branding color, used by default wherever no other color has been chosen
    open fun universalPrimary(context: Context): Int = Color.parseColor("#00a8d0")
    /**
     * For the default #00a8d0 the HSV value is 208/255 ≈ 0.82. adjustBrightness replaces it with
     * 0.32 and keeps hue and saturation, which gives a darker shade of the same hue.
     */
    open fun universalPrimaryDark(context: Context): Int = adjustBrightness(universalPrimary(context), 0.32f)
    open fun universalSecondary(context: Context): Int = Color.WHITE

    /**
     * These form inverse pairs: Primary1 is a primary background with secondary text, while
     * Primary2 and Secondary are the reverse.
     */
    open fun buttonBackgroundPrimary1(context: Context): Int = universalPrimary(context)
    open fun buttonBackgroundPrimary2(context: Context): Int = universalSecondary(context)
    open fun buttonBackgroundSecondary(context: Context): Int = universalSecondary(context)

    open fun buttonTextPrimary1(context: Context): Int = universalSecondary(context)
    open fun buttonTextPrimary2(context: Context): Int = universalPrimary(context)
    open fun buttonTextSecondary(context: Context): Int = universalPrimary(context)

    /**
     * Not open, so it always follows universalPrimary.
     */
    fun resultWebViewProgress(context: Context): Int = universalPrimary(context)

    // slightly transparent background for text views during scanning instructions
    open fun backgroundScanInstruction(context: Context): Int = adjustAlpha(universalPrimary(context), .6f)


    /**
     * Each call asks Resources for the drawable again through the companion helper, and the same
     * holds for every drawable method below.
     */
    @Keep
    open fun scanConnectionError(context: Context): Drawable = drawable(context, R.drawable.av_scan_connection_error)



    /* *********************************************************************************************** */
    /*                                          Result                                                   */
    /* *********************************************************************************************** */

    @Keep
    open fun scanResultAuthentic(context: Context): Drawable = drawable(context, R.drawable.av_scan_result_authentic)

    @Keep
    open fun scanResultBad(context: Context): Drawable = drawable(context, R.drawable.av_scan_result_bad)

    @Keep
    open fun scanResultTimeout(context: Context): Drawable = drawable(context, R.drawable.av_scan_result_timeout)

    /**
     * Returns a raw resource ID rather than a loaded sound, and the default does not use the
     * context.
     */
    @Keep
    open fun scanDoneSound(context: Context): Int = R.raw.harp_high_note

    /* *********************************************************************************************** */
    /*                                          Scanning animations                                    */
    /* *********************************************************************************************** */

    @Keep
    open fun scanLogo(context: Context): Drawable = drawable(context, R.drawable.av_scan_logo)

    @Keep
    open fun scanInitGeneric(context: Context): Drawable = drawable(context, R.drawable.av_scan_init_g)

    @Keep
    open fun scanInitDH(context: Context): Drawable = drawable(context, R.drawable.av_scan_init_dh)

    @Keep
    open fun scanInitDV(context: Context): Drawable = drawable(context, R.drawable.av_scan_init_dv)

    @Keep
    open fun scanInitQ(context: Context): Drawable = drawable(context, R.drawable.av_scan_init_q)

    /**
     * Frames come back in order 1 to 5, and the list is rebuilt on every call, so each call
     * repeats all five resource lookups.
     */
    @Keep
    open fun scanProgressRound1to5(context: Context): List<Drawable> {
        return listOf(
            drawable(context, R.drawable.av_scan_progress_rounded_1),
            drawable(context, R.drawable.av_scan_progress_rounded_2),
            drawable(context, R.drawable.av_scan_progress_rounded_3),
            drawable(context, R.drawable.av_scan_progress_rounded_4),
            drawable(context, R.drawable.av_scan_progress_rounded_5),
        )
    }

    /**
     * Uses the same five-frame order as scanProgressRound1to5, with shield drawables.
     */
    @Keep
    open fun scanProgressShield1to5(context: Context): List<Drawable> {
        return listOf(
            drawable(context, R.drawable.av_scan_progress_shield_1),
            drawable(context, R.drawable.av_scan_progress_shield_2),
            drawable(context, R.drawable.av_scan_progress_shield_3),
            drawable(context, R.drawable.av_scan_progress_shield_4),
            drawable(context, R.drawable.av_scan_progress_shield_5),
        )
    }

    /**
     * The three intro methods take no Context and default to -1 instead of an R id.
     */
    @Keep
    open fun scanTextIntro1(): Int = -1

    @Keep
    open fun scanTextIntro2(): Int = -1

    @Keep
    open fun scanImageIntro(): Int = -1

    open fun bracketCheck(context: Context): Drawable = drawable(context, R.drawable.av_bracket_check)
    open fun bracketCrossRed(context: Context): Drawable = drawable(context, R.drawable.av_bracket_cross_red)
    open fun bracketCrossBlue(context: Context): Drawable = drawable(context, R.drawable.av_bracket_cross_blue)



    /*
     * SOME UTILITY
     */

    fun gray(): Int = Color.parseColor("#FF808080")
    /**
     * The six-digit form has no alpha byte, so Color.parseColor makes the color fully opaque.
     */
    fun red(): Int = Color.parseColor("#FF0000")
    fun yellow(): Int = Color.parseColor("#FFFF00")

    /**
     * Companion members need no instance, so these helpers work without an AvBranding, and the
     * default methods above call them too.
     */
    companion object {
        // Scales only the alpha and keeps the RGB. Keep factor between 0 and 1 so the product fits
        // the 0 to 255 alpha range; for example, alpha 200 with factor 0.6 gives 120.
        fun adjustAlpha(@ColorInt color: Int, factor: Float): Int = Color.argb(
            (Color.alpha(color) * factor).roundToInt(),
            Color.red(color), Color.green(color), Color.blue(color)
        )

        // replaces the HSV value (brightness) of the color with the given factor
        fun adjustBrightness(@ColorInt color: Int, factor: Float): Int {
            // colorToHSV fills the three slots with hue, saturation and value, in that order.
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // The value is overwritten, not multiplied, so the output brightness equals factor
            // whatever the input brightness. HSVToColor also drops the input alpha and returns an
            // opaque color.
            hsv[2] = factor
            return Color.HSVToColor(hsv)
        }

        // context.theme resolves themed attributes. An unknown id throws
        // Resources.NotFoundException, and !! turns a null result into a NullPointerException.
        fun drawable(context: Context, @DrawableRes id: Int): Drawable =
            context.resources.getDrawable(id, context.theme)!!
    }
}
