/*
 * Supplies every color the SDK UI asks for from one singleton bean. A fixed palette of ARGB ints
 * is parsed once per instance. The primary color is instead read from shared preferences on each
 * call, with a built-in default as fallback, and its translucent and dark variants are derived
 * from it with adjustAlpha and adjustBrightness. The many role getters at the end map a screen
 * element to one of these base colors, so a change to the stored primary shows up in them on their
 * next call. A static helper separately reads the newest remotely delivered primary color string
 * from the customization database.
 */
package com.torroren.android.sdk.branding;

import android.graphics.Color;

import com.torroren.android.sdk.branding.remoteconfig.AppCustomizationData;
import com.torroren.android.sdk.branding.remoteconfig.RCacDataBaseHelper;

import org.androidannotations.annotations.EBean;

/**
 * Declared as an AndroidAnnotations singleton bean; instances come from
 * ColorInterface_.getInstance_, which keeps one in a static field.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ColorInterface {
    /**
     * Color.parseColor reads #RRGGBB as opaque and #AARRGGBB with alpha first, so the three Bright
     * fields below share this RGB and differ only in alpha, which decreases from Bright1 to
     * Bright3.
     */
    private int secondaryColor = Color.parseColor("#565655");
    private int secondaryColorBright1 = Color.parseColor("#88565655");
    private int secondaryColorBright2 = Color.parseColor("#33565655");
    private int secondaryColorBright3 = Color.parseColor("#1A565655");

    private int whiteColorBright1 = Color.parseColor("#88FFFFFF");

    private int av_white_tr = Color.parseColor("#88FFFFFF");
    private int divider_line_grey = Color.parseColor("#E3E3E3");
    private int av_yellow_bright = Color.parseColor("#88FFFF00");
    private int av_yellow = Color.parseColor("#FFFF00");
    private int av_red = Color.parseColor("#FF0000");
    private int av_red_bright = Color.parseColor("#88FF0000");
    /**
     * Zero alpha makes the RGB part irrelevant when drawn; getActionbarMainbackground and
     * getDrawer_logo_background_main return this value.
     */
    private int transparent = Color.parseColor("#00FFFFFF");

    private int green = Color.parseColor("#FF99CC00");
    private int dark_green = Color.parseColor("#FF009900");
    private int red = Color.parseColor("#FFFF4444");
    private int blue = Color.parseColor("#FF33B5E5");
    private int purple = Color.parseColor("#FFAA66CC");
    private int yellow = Color.parseColor("#FFFFFF00");
    private int white = Color.parseColor("#FFFFFFFF");
    private int cyan = Color.parseColor("#FF00FFFF");
    private int black = Color.parseColor("#FF000000");
    private int gray = Color.parseColor("#FF808080");
    private int brown = Color.parseColor("#FFA52A2A");
    private int orange = Color.parseColor("#FFFFBB33");
    private int pink = Color.parseColor("#FFff3399");
    /**
     * Shared by getResultTxtAuthentic and getResultTxtFake, so both result texts get the same
     * color.
     */
    private int textColor = Color.parseColor("#808080");

    /**
     * Returns the default primary color
     *
     * @return default primary color
     */
    protected int getInitialPrimaryColor() {
        // Parsed on every call rather than cached; the six-digit form gives full alpha 255, which
        // getPrimaryColorBright1 and getPrimaryColorBright2 then scale down.
        return Color.parseColor("#00a8d0");
    }

    /**
     * Returns the current primary color
     *
     * @return current primary color
     */
    protected int getPrimaryColor() {
        // Read from the preference store on every call, so this bean caches nothing and a newly
        // stored color takes effect at once in every getter built on it.
        int color = CheckIfReal.getCheckIfReal().getSharedPreferences().primaryColor().get();
        // -1 is the unset marker; as an ARGB int it is also opaque white, so that exact stored
        // color falls back to the default as well.
        if (color == -1) { //no color has been set
            return getInitialPrimaryColor();
        }
        return color;
    }

    public int getPrimaryColorBright1() {
        // Keeps the RGB and scales alpha by 0.6: an opaque primary with alpha 255 becomes alpha
        // round(153.0) = 153.
        return adjustAlpha(getPrimaryColor(), 0.6f);
    }

    public int getPrimaryColorBright2() {
        // Alpha factor 0.4: alpha 255 becomes 102, a lighter tint than Bright1.
        return adjustAlpha(getPrimaryColor(), 0.4f);
    }

    public int getPrimaryColorDark() {
        // Sets the HSV value to a fixed 0.32 instead of scaling it, so every primary, bright or
        // dull, ends up at the same darkness while keeping its hue and saturation.
        return adjustBrightness(getPrimaryColor(), 0.32f);
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getSecondaryColorBright1() {
        return secondaryColorBright1;
    }

    public int getSecondaryColorBright2() {
        return secondaryColorBright2;
    }

    public int getSecondaryColorBright3() {
        return secondaryColorBright3;
    }

    static public int adjustAlpha(int color, float factor) {
        // Math.round on the float product gives the nearest int; for example, alpha 200 with
        // factor 0.6 gives 120.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Replaces the HSV value component of the color with the given value
     */
    public static int adjustBrightness(int color, float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hsv[2] = value;
        // HSVToColor without an alpha argument returns an opaque color, so any transparency in the
        // input color is dropped.
        color = Color.HSVToColor(hsv);

        return color;
    }

    public static String getAppCustomizationPrimaryColor() {
        // A new helper is built on each call; getLastDataFromDB opens and closes the database
        // itself.
        RCacDataBaseHelper rCacDataBaseHelper = new RCacDataBaseHelper(CheckIfReal.getApplicationContext());
        AppCustomizationData appCustomizationData = rCacDataBaseHelper.getLastDataFromDB();
        // Null when the table has no rows; otherwise the raw color string of the newest row is
        // returned unparsed, and it can itself be null if it was stored that way.
        if (appCustomizationData == null) {
            return null;
        }
        return appCustomizationData.primaryColor;
    }

    /**
     * Semi-transparent white
     */
    public int getWhiteColorBright1() {
        return whiteColorBright1;
    }

    /**
     * Semi-transparent white
     */
    public int getAv_white_tr() {
        return av_white_tr;
    }

    /**
     * Grey line
     */
    public int getDivider_line_grey() {
        return divider_line_grey;
    }

    /**
     * Semi-transparent yellow
     */
    public int getAv_yellow_bright() {
        return av_yellow_bright;
    }

    /**
     * Yellow
     */
    public int getAv_yellow() {
        return av_yellow;
    }

    /**
     * Red
     */
    public int getAv_red() {
        return av_red;
    }

    public int getAv_red_bright() {
        return av_red_bright;
    }

    /**
     * Fully transparent
     */
    public int getTransparent() {
        return transparent;
    }


    /**
     * Standard colors
     */
    public int getGreen() {
        return green;
    }

    public int getDark_green() {
        return dark_green;
    }

    public int getRed() {
        return red;
    }

    public int getBlue() {
        return blue;
    }

    public int getPurple() {
        return purple;
    }

    public int getYellow() {
        return yellow;
    }

    public int getWhite() {
        return white;
    }

    public int getCyan() {
        return cyan;
    }

    public int getBlack() {
        return black;
    }

    public int getGray() {
        return gray;
    }

    public int getBrown() {
        return brown;
    }

    public int getOrange() {
        return orange;
    }

    public int getPink() {
        return pink;
    }

    /**
     * Returns the same field as getResultTxtFake, so the authentic and fake result texts differ
     * only if a subclass overrides one of them.
     */
    public int getResultTxtAuthentic() {
        return textColor;
    }

    public int getResultTxtFake() {
        return textColor;
    }

    public Integer getSplashScreenBackground() {
        // This getter and the four background getters after it return null here; a subclass
        // overriding them is the way to supply a color.
        return null;
    }

    public Integer getLicenseStartBackground() {
        return null;
    }

    public Integer getAuthenticResultBackground() {
        return null;
    }

    public Integer getUnAuthenticResultBackground() {
        return null;
    }

    public Integer getGetGenericResultBackground() {
        return null;
    }

    /**
     * Same value as getPrimaryColor, made public because getPrimaryColor is protected.
     */
    public int getColorPrimary() {
        return getPrimaryColor();
    }

    public int getColorPrimaryDark() {
        return getPrimaryColorDark();
    }


    public int getActionbarMainbackground() {
        return getTransparent();
    }

    public int getAction_bar_background() {
        return getPrimaryColor();
    }

    public int getStyle_txt() {
        return getSecondaryColor();
    }

    public int getSpinner_color() {
        return getPrimaryColor();
    }

    /**
     * Slider Color
     */
    public int getSlider_color() {
        return getPrimaryColor();
    }

    public int getSlider_side_line_color() {
        // Uses the translucent secondary grey, not the primary color.
        return getSecondaryColorBright1();
    }

    public int getFragmentBackgroundMain() {
        return getPrimaryColor();
    }

    public int getFragmentBackgroundStrokeStd() {
        // Uses the 0.6-alpha primary, so the stroke follows changes to the stored primary color.
        return getPrimaryColorBright1();
    }

    public int getFragmentBackgroundCircleCenter() {
        return getWhite();
    }

    public int getFragmentBackgroundStrokeFake() {
        return getAv_red();
    }

    public int getFragmentBackgroundStrokeWarning() {
        return getAv_yellow();
    }

    public int getFragmentDividerText() {
        return getPrimaryColor();
    }

    public int getFragmentTitleBackground() {
        return getPrimaryColor();
    }

    public int getFragmentTitleIcon() {
        return getWhite();
    }

    public int getFragmentTitleText() {
        return getWhite();
    }

    public int getAvLogoColor() {
        return getWhite();
    }

    public int getSplashLogoCircleStrokeStd() {
        return getPrimaryColorBright1();
    }

    /**
     * The three bracket getters give translucent white for not ready, yellow for a network request
     * and green for ready to authenticate.
     */
    public int getBracket_color_not_ready() {
        return getWhiteColorBright1();
    }

    public int getBracket_color_network_request() {
        return getYellow();
    }

    public int getBracket_color_ready_for_authenticating() {
        return getGreen();
    }

    public int getDivider_line() {
        // Goes through getDivider_line_grey, a fixed color that does not depend on the primary.
        return getDivider_line_grey();
    }

    public int getDivider_txt() {
        return getSecondaryColorBright1();
    }


    public int getPage_heading_1() {
        return getPrimaryColor();
    }

    public int getPage_heading_2() {
        return getPrimaryColor();
    }

    public int getPage_txt() {
        return getPrimaryColor();
    }

    public int getScan_page_background() {
        return getSecondaryColor();
    }

    public int getScan_intro_background() {
        return getPrimaryColorBright1();
    }

    public int getScan_intro_text1() {
        return getWhite();
    }

    public int getScan_intro_text2() {
        return getWhite();
    }

    public int getScan_intro_progress_background() {
        return getPrimaryColor();
    }

    public int getScan_intro_progress() {
        return getWhite();
    }

    public int getScan_intro_image() {
        return getWhite();
    }

    public int getWebview_background() {
        return getWhite();
    }

    public int getSetting_txt_1() {
        return getPrimaryColor();
    }

    public int getSetting_txt_2() {
        return getPrimaryColor();
    }

    public int getSetting_txt_spinner() {
        return getPrimaryColor();
    }

    public int getLicense_main_txt() {
        return getPrimaryColor();
    }

    public int getTutorial_txt() {
        return getPrimaryColor();
    }

    public int getTutorial_circle_1() {
        return getPrimaryColor();
    }

    public int getTutorial_circle_2() {
        return getSecondaryColorBright1();
    }

    public int getTroubleshooting_txt() {
        return getPrimaryColor();
    }

    public int getLibraries_txt() {
        return getSecondaryColor();
    }

    public int getPush_notification_card_background() {
        return getWhite();
    }

    public int getPush_notification_card_text() {
        return getPrimaryColor();
    }

    public int getPN1_no_notification_text() {
        return getPrimaryColor();
    }

    /**
     * Unlike PN1, which follows the primary, the second text and the image use a fixed gray.
     */
    public int getPN2_no_notification_text() {
        return getGray();
    }

    public int getPN_no_notification_image() {
        return getGray();
    }

    public int getPush_notification_highlight_text() {
        return getPrimaryColor();
    }

    public int getPush_notification_std_text() {
        return getSecondaryColor();
    }

    public int getDrawer_icon_color() {
        return getWhite();
    }

    public int getDrawer_logo_background_main() {
        return getTransparent();
    }

    public int getDrawer_logo_background_Stroke() {
        return getWhite();
    }

    public int getDrawer_logo_background_circle_center() {
        return getWhite();
    }

    public int getDrawer_menu_background() {
        // The drawer menu background uses the 0.6-alpha primary, while its text and icons are
        // opaque white.
        return getPrimaryColorBright1();
    }

    public int getDrawer_item_click() {
        return getWhite();
    }

    public int getDrawer_item_checked() {
        // Checked items and titles share av_white_tr, which has the same value as
        // whiteColorBright1 but is a separate field.
        return getAv_white_tr();
    }

    public int getDrawer_menu_txt() {
        return getWhite();
    }

    public int getDrawer_divider_line() {
        return getWhiteColorBright1();
    }

    public int getDrawer_titles() {
        return getAv_white_tr();
    }

    public int getList_view_item_click() {
        return getSecondaryColorBright1();
    }


    public int getMenu_background() {
        return getWhite();
    }

    public int getButton_primary_1_background() {
        return getPrimaryColor();
    }

    public int getButton_primary_1_text() {
        return getWhite();
    }

    public int getButton_primary_2_background() {
        return getWhite();
    }

    public int getButton_primary_2_text() {
        return getPrimaryColor();
    }

    public int getButton_secondary_1_background() {
        return getWhite();
    }

    public int getButton_secondary_1_text() {
        return getPrimaryColor();
    }

    public int getButton_spannable_text() {
        return getPrimaryColor();
    }

    public int getSwitch_color_btn_en() {
        return getPrimaryColor();
    }

    public int getCbCheckedColor() {
        return getPrimaryColor();
    }

    public int getCbUnCheckedColor() {
        // Unchecked boxes use a fixed gray; only the checked state follows the primary.
        return getGray();
    }

    public int getProgressBarColor() {
        return getPrimaryColor();
    }

    public int getLibraries_txt_background() {
        return getSecondaryColorBright1();
    }


    public int getResult_sorry_txt() {
        return getPrimaryColor();
    }

    public int getResult_txt_heading_1() {
        return getSecondaryColor();
    }

    public int getResult_txt_heading_2() {
        return getSecondaryColor();
    }

    public int getResult_webview_progressbar() {
        return getPrimaryColor();
    }

    public int getResult_image_authentic() {
        return getPrimaryColor();
    }

    public int getIcon_color() {
        return getPrimaryColor();
    }

    /**
     * incident report
     */
    public int getIncidentReportTextHintColor() {
        // The hint uses the translucent secondary grey, like the divider text and the second
        // tutorial circle.
        return getSecondaryColorBright1();
    }
}
