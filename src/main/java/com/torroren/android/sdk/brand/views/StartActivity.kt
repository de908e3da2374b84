/*
 * Entry screen that migrates stored preferences from older stores and then routes the user on each
 * resume. onCreate chooses a migration branch from the old stores and the persisted revision, runs
 * it, and then stores revision 3, which matches none of the branches. onResume reads
 * AppPreferences. With no accepted EULA date it opens the license screen. On a first start it
 * starts Sentry and opens the tutorial; otherwise it starts Sentry and shows the splash fragment.
 * The license and tutorial paths finish this activity.
 */
package com.torroren.android.sdk.brand.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import com.torroren.android.config.ConfigRegistry
import com.torroren.android.settings.AppPreferences
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.brand.views.license.LicenseTemplateActivity_
import com.torroren.android.sdk.brand.views.splash.SplashFragment
import com.torroren.android.sdk.brand.views.tutorial.TutorialStartTemplateActivity_
import com.torroren.android.sdk.commons.settings.AvSdkSettings
import io.sentry.android.core.SentryAndroid

open class StartActivity : AppCompatActivity() {

    protected var nexansInfoDialog: AlertDialog? = null

    /**
     * Places the splash into start_content and pushes it on the back stack; subclasses may replace
     * it.
     */
    protected open fun addSplashFragment() {
        val fm = supportFragmentManager
        fm.beginTransaction().run {
            add(R.id.start_content, SplashFragment())
            addToBackStack(null)
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start)
        // This flag is needed for the status and navigation bar colors set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window?.statusBarColor = ConfigRegistry.environment.theme.universalPrimaryDark(this)
        window?.navigationBarColor = ConfigRegistry.environment.theme.universalPrimaryDark(this)

        val appPrefs = AppPreferences(this)

        // A nonzero migrationRevision in the old "SDKPreferences" store forces branch 0.
        // Otherwise, any entry in the default preferences forces branch 1. If neither holds, the
        // stored revision decides: 2 resets the EULA date and 3 runs nothing.
        if (getSharedPreferences("SDKPreferences", Context.MODE_PRIVATE).getInt("migrationRevision", 0) != 0) {
            appPrefs.migrationRevision = 0
        } else if (PreferenceManager.getDefaultSharedPreferences(this).all.isNotEmpty()) {
            appPrefs.migrationRevision = 1
        }

        when (appPrefs.migrationRevision) {
            0 -> {
                // Copies the preferences of the old SDK store and clears it.
                val oldPref = getSharedPreferences("SDKPreferences", Context.MODE_PRIVATE)
                // Absent keys get defaults: push, sound and vibration become true, first start
                // false, and the EULA date 0L, which later sends onResume to the license screen.
                AvSdkSettings(this).run {
                    coreV6Settings = oldPref.getString("coreSettings", null)
                    recentInstallId = oldPref.getString("installId", null)
                }
                AppPreferences(this).run {
                    isPushNotificationEnabled = oldPref.getBoolean("isPushNotificationsON", true)
                    eulaAcceptedDate = oldPref.getLong("eulaAcceptedDate", 0L)
                    isFirstAppStart = oldPref.getBoolean("isFirstTime", false)
                    soundOn = oldPref.getBoolean("isSoundOn", true)
                    vibrationOn = oldPref.getBoolean("isVibrationOn", true)
                }
                // After clearing, the old store's migrationRevision reads back as 0, so the next
                // launch does not select branch 0 again for that reason.
                oldPref.edit().clear().apply()
            }
            1 -> {
                // Moves the default preferences into the app preferences and stores the
                // comma separated endpoint lists as string sets.
                val defaultController = PreferenceManager.getDefaultSharedPreferences(this)
                val avSdkController = getSharedPreferences("AvAppSharedPreferences", Context.MODE_PRIVATE)
                avSdkController.edit().run {
                    defaultController.all.forEach {
                        // Values are copied by runtime type, and types not listed are not copied.
                        // Empty strings and the two listed keys are skipped, so "endpointsV11"
                        // holding "a,b" is not copied.
                        when (val value = it.value) {
                            is Boolean -> putBoolean(it.key, value)
                            is Set<*> -> putStringSet(it.key, value as Set<String>)
                            is Float -> putFloat(it.key, value)
                            is Long -> putLong(it.key, value)
                            is Int -> putInt(it.key, value)
                            is String -> {
                                if (value.isNotEmpty() && it.key !in listOf("sessionEndpointsV10", "endpointsV11"))
                                    putString(it.key, value)
                            }
                        }
                    }
                    apply()
                }
                // Emptying the default store means the next launch's isNotEmpty check no longer
                // selects branch 1.
                defaultController.edit().clear().apply()
                val previousPref = getSharedPreferences("AvSdkSharedPreferences", Context.MODE_PRIVATE)
                val previousEndpoints = previousPref.getString("endpointsV10", null)
                val previousSessionEndpoints = previousPref.getString("sessionEndpointsV11", null)
                // Comma-separated strings become sets with empty pieces dropped, so "a,,b,"
                // becomes {"a","b"}; a null string writes nothing.
                previousPref.edit().remove("endpointsV10").run {
                    if (previousEndpoints != null) {
                        putStringSet("sessionEndpointsV10", previousEndpoints.split(",").filter { it.isNotEmpty() }.toSet())
                    }
                    if (previousSessionEndpoints != null) {
                        putStringSet("sessionEndpointsV11", previousSessionEndpoints.split(",").filter { it.isNotEmpty() }.toSet())
                    }
                    apply()
                }
            }
            2 -> {
                // Resets the accepted EULA date.
                AppPreferences(this).eulaAcceptedDate = 0L
            }
        }
        // Marks the migration as done.
        appPrefs.migrationRevision = 3
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The EULA check comes first, so Sentry is never started before a date has been accepted.
        if (AppPreferences(baseContext).eulaAcceptedDate == 0L)
            openLicense()
        else {
            if (AppPreferences(baseContext).isFirstAppStart) {
                startSentry()
                openTutorial()
            } else {
                startSentry()
                // Skipping when start_content already holds a fragment keeps repeated resumes from
                // stacking a second splash.
                if (supportFragmentManager.findFragmentById(R.id.start_content) == null)
                    addSplashFragment()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    protected open fun openLicense() {
        startActivity(Intent(this, LicenseTemplateActivity_::class.java))
        finish()
        // The slide direction follows the layout direction: right-to-left layouts slide the
        // license screen in from the left.
        if (baseContext.resources.getBoolean(R.bool.is_right_to_left))
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        else
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    protected open fun openTutorial() {
        startActivity(Intent(this, TutorialStartTemplateActivity_::class.java))
        finish()
    }

    /**
     * Called on every resume that passes the EULA check; the DSN and environment name come from
     * the current ConfigRegistry environment.
     */
    protected fun startSentry() {
        SentryAndroid.init(
            this
        ) { options ->
            options.dsn = ConfigRegistry.environment.dsn
            options.environment = ConfigRegistry.environment.environment
        }
    }

}
