/*
 * Declares app-private preference keys and their defaults. The HDMI migration revision and the
 * tutorial time start at 0, and the intro screen is shown by default. The annotation processor
 * turns this into the typed helper AppPreferences_.
 */
package com.torroren.android.helper;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppPreferences {

    @DefaultInt(0)
    int migrationRevisionHdmi();

    @DefaultBoolean(true)
    boolean showIntroScreen();

    @DefaultInt(0)
    int inHdmiTutorialTime();
}
