/*
 * Builds a Migration bound to a Context and fills its preferences field with an SDKPreferences_
 * over that context; getInstance_ makes a new object on every call, and rebind swaps in another
 * context and preferences.
 */
package com.torroren.android.sdk.config;

import android.content.Context;

public final class Migration_ extends Migration {
    private Context context_;

    private Migration_(Context context) {
        this.context_ = context;
        init_();
    }

    public static Migration_ getInstance_(Context context) {
        return new Migration_(context);
    }

    private void init_() {
        this.preferences = new SDKPreferences_(this.context_);
    }

    public void rebind(Context context) {
        this.context_ = context;
        this.init_();
    }
}
