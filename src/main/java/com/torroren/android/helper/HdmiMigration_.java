/*
 * Generated factory for the migration bean, without a singleton: every getInstance_ call builds a
 * fresh object whose two preference helpers are bound to the passed context. rebind swaps the
 * context and rebuilds both helpers.
 */
package com.torroren.android.helper;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;

public final class HdmiMigration_
    extends HdmiMigration
{


    private Context context_;

    private HdmiMigration_(Context context) {
        context_ = context;
        init_();
    }

    public static HdmiMigration_ getInstance_(Context context) {
        return new HdmiMigration_(context);
    }

    private void init_() {
        appPreferences = new AppPreferences_(context_);
        sdkPreferences = new SDKPreferences_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
