/*
 * Checks whether the system's preferred locales match a language or a country. A locale matches on
 * either field, so en_CN counts as Chinese just as zh_TW does.
 */
package com.torroren.android.sdk.brand.views.about

import android.content.res.Resources
import android.os.Build

object Locale {
    fun isLanguageOrCountryPreferred(lang: String, country: String): Boolean {
        // From API 24 every entry of the preference list is checked; older releases expose only
        // one locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales = Resources.getSystem().configuration.locales
            (0 until locales.size()).forEach {
                if (locales[it].language == lang || locales[it].country == country) {
                    return true
                }
            }
        } else {
            val locale = Resources.getSystem().configuration.locale
            if (locale.language == lang || locale.country == country) {
                return true
            }
        }
        return false
    }

    fun preferredContainsChinese(): Boolean = isLanguageOrCountryPreferred("zh", "CN")
}
