/*
 * Brand palette: an opaque orange primary color plus a dark gray secondary color with three
 * translucent variants of it. The primary dark, action bar and scan intro colors are all derived
 * from the secondary gray rather than from the primary color.
 */
package com.torroren.android;

import android.graphics.Color;

import com.torroren.android.sdk.branding.ColorInterface;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ColorInterfaceOverride extends ColorInterface {

    @Override
    protected int getInitialPrimaryColor() {
        // Six hex digits give a fully opaque color.
        return Color.parseColor("#ff8400");
    }

    private int secondaryColor = Color.parseColor("#383838");
    /**
     * The #AARRGGBB form puts alpha first: 0x88 is 136/255, about 53% opacity; the next two are
     * 0x66 (40%) and 0x44 (about 27%), all on the same gray.
     */
    private int secondaryColorBright1 = Color.parseColor("#88383838");
    private int secondaryColorBright2 = Color.parseColor("#66383838");
    private int secondaryColorBright3 = Color.parseColor("#44383838");

    @Override
    public int getSecondaryColor() {
        return secondaryColor;
    }

    @Override
    public int getSecondaryColorBright1() {
        return secondaryColorBright1;
    }

    @Override
    public int getSecondaryColorBright2() {
        return secondaryColorBright2;
    }

    @Override
    public int getSecondaryColorBright3() {
        return secondaryColorBright3;
    }

    @Override
    public int getColorPrimaryDark() {
        // Darkens the secondary gray, not the primary orange, by passing 0.32 to the inherited
        // adjustBrightness.
        return adjustBrightness(getSecondaryColor(), 0.32f);
    }

    @Override
    public int getAction_bar_background() { return getSecondaryColor(); }

    @Override
    public int getScan_intro_background() { return getSecondaryColorBright1(); }

    @Override
    public int getScan_intro_progress_background() { return getSecondaryColor(); }
}
