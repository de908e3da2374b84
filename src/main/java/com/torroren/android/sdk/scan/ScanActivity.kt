/*
 * Hosts the whole scan flow in one activity that serves as flow, fragment-handling and campaign
 * delegate, swapping every screen into one content frame and adding it to the back stack. onStart
 * and onNewIntent open the scan screen only when the back stack is empty; a finished scan opens a
 * result screen, and an unrecoverable error opens a browser or an error screen. Branding and scan
 * config are constructor defaults read during attach and creation.
 */
package com.torroren.android.sdk.scan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torroren.android.common.utils.logging.AvLogger
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.integration.AvInfo
import com.torroren.android.sdk.integration.AvLocale
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.views.campaign.AvCampaignFragment
import com.torroren.android.sdk.integration.views.result.AvResultErrorFragment
import com.torroren.android.sdk.integration.views.result.AvResultFragment
import com.torroren.android.sdk.integration.views.scan.AvScanFragment
import com.torroren.android.sdk.integration.views.scan.legacy.AvScanFragmentLegacy
import java.net.URL

open class ScanActivity(
        var branding: AvBranding = AvBranding(),
        var scanConfig: AvScanConfig = AvScanConfig()
) : AppCompatActivity(),
        IAvFlowDelegate,
        IAvFragmentHandlingDelegate,
        IAvCampaignDelegate {

    /**
     * This runs before onCreate, so the locale comes from scanConfig as it stood when the activity
     * was constructed.
     */
    public override fun attachBaseContext(base: Context) {
        val localeConfig = scanConfig.localeConfig()
        val config = AvLocale.reconfigureContextWithLocale(base, localeConfig)
        super.attachBaseContext(config)
    }

    override fun avOpenCampaignFragment(campaignFragment: AvCampaignFragment) {
        openFragment(campaignFragment)
    }

    /**
     * Clearing first makes the scan screen the only entry; a core version of "6.2" picks the
     * legacy fragment, while "7.0" or "16.0" picks the current one.
     */
    override fun avOpenScanFragment() {
        clearFragmentStack()

        val BuildParamIsSDK6 = AvInfo.coreVersion().startsWith("6.")
        if(BuildParamIsSDK6) {
            val fragment = AvScanFragmentLegacy.newInstance(branding, scanConfig)
            openFragment(fragment)
        }
        else {
            val fragment = AvScanFragment.newInstance(branding, scanConfig)
            openFragment(fragment)
        }
    }

    override fun avGuideRequest() {
    }

    override fun avContactUsRequest() {
    }

    override fun avIncidentRequest(avScanResult: AvScanResult) {
    }

    override fun avScanDidCompleteWithResult(scanResult: AvScanResult) {
        openFragment(AvResultFragment.newInstance(branding, scanResult))
    }

    /**
     * With a URL the error is shown in a browser and the back stack is left untouched; without one
     * an error screen is pushed on top.
     */
    override fun avUnrecoverableError(scanError: IAvFlowDelegate.AvScanError, errorUrl: URL?) {
        if(errorUrl != null) {
            // do Browser for errorUrl
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(errorUrl.toString()))
            startActivity(browserIntent)
        }
        else {
            openFragment(AvResultErrorFragment.newInstance(branding, scanError))
        }
    }

    /**
     * popBackStack is skipped once state is saved because the fragment manager rejects it then;
     * the stack is then kept and the next fragment lands on top of it.
     */
    protected fun clearFragmentStack() {
        if(!supportFragmentManager.isStateSaved) {
            supportFragmentManager
                    .popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Checking for an empty stack lets onStart and onNewIntent both call this without stacking a
     * second scan screen.
     */
    protected fun intentBundleHandling() {
        if(supportFragmentManager.backStackEntryCount == 0) {
            avOpenScanFragment()
        }
    }

    /**
     * A freshly created fragment has no tag yet, so the replace and back-stack name are normally
     * null and the debug log prints null names. commitAllowingStateLoss lets the swap happen after
     * state is saved, at the risk of losing it if the activity is recreated.
     */
    protected open fun openFragment(newFragment: Fragment) {

        // log the current back stack
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            AvLogger.debug(javaClass, supportFragmentManager.getBackStackEntryAt(i).name)
        }

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, newFragment, newFragment.tag)
                .addToBackStack(newFragment.tag)
                .commitAllowingStateLoss()
    }

    /**
     * Must run after setSupportActionBar, and the layout must contain the toolbar view or the
     * background call fails.
     */
    protected open fun customizeActionBar() {
        setTitle("")

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setIcon(null)

        // remove background from toolbar
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * With result over scan (two entries) back pops to scan; with one entry popping would empty
     * the frame, so the task goes to the background instead.
     */
    public override fun onBackPressed() {
        if(supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        }
        else {
            // move app to background
            moveTaskToBack(true)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.av_activity_scan)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Both system bars take the branding's dark primary colour, which needs the
        // draws-system-bar-backgrounds flag above.
        window.statusBarColor = branding.universalPrimaryDark(this)
        window.navigationBarColor = branding.universalPrimaryDark(this)

        setSupportActionBar(findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar))

        customizeActionBar()
    }

    /**
     * Storing the intent lets later reads of intent see the newest one rather than the launching
     * one.
     */
    public override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)

        // always set new intent for handling
        setIntent(newIntent)
        intentBundleHandling()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onStart() {
        super.onStart()

        // handle intent content on start
        intentBundleHandling()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }
}
