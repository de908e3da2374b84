/*
 * Generated singleton holder for the palette. The first getInstance_ call builds the instance on
 * the application context with the view notifier cleared, and later calls return the same object.
 * init_ is empty because the palette has no injected fields.
 */
package com.torroren.android;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ColorInterfaceOverride_
    extends ColorInterfaceOverride
{


    private Context context_;

    private ColorInterfaceOverride_(Context context) {
        context_ = context;
    }

    public static ColorInterfaceOverride_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ColorInterfaceOverride_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ColorInterfaceOverride_ instance_;

    private void init_() {
    }

}
