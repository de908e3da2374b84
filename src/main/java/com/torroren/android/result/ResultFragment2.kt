/*
 * Shows the outcome of an authentication scan. The arguments supply a branding and a scan result,
 * and onCreate turns the scan result into an AuthenticationResultState that decides which icon,
 * texts and buttons appear. onStart styles and fills the inflated views from the branding and that
 * state. onResume starts the bounce animation on the result circle and, for an authentic result,
 * schedules opening the campaign; onPause stops both. The two delegate properties are lateinit, so
 * the host must assign them before the delayed runnable fires or a button is tapped, or the access
 * throws.
 */
package com.torroren.android.result

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.torroren.android.app.util.display.DisplaySize
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.commons.ui.BackgroundFactory
import com.torroren.android.sdk.commons.ui.animation.CircleAnimation
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvAuthenticationResult
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.views.campaign.AvCampaignFragment
import com.torroren.android.sdk.scan.result.AuthenticationResultState
import com.torroren.android.sdk.scan.result.AuthenticationResultState.ResultAction
import java.util.concurrent.atomic.AtomicBoolean

open class ResultFragment2 : Fragment() {
    /**
     * Holds the animator created on each resume so that onPause can cancel it; it is null while
     * the fragment is paused.
     */
    protected var circleAnimation: ValueAnimator? = null
    private var onPauseCalled = AtomicBoolean(false)
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the delayed campaign runnable runs on that thread.
     */
    private val handler = Handler()

    internal lateinit var branding: AvBranding
    internal lateinit var scanResult: AvScanResult
    internal lateinit var fragmentHandlingDelegate: IAvFragmentHandlingDelegate
    internal lateinit var campaignDelegate: IAvCampaignDelegate
    private lateinit var scanFlowResult: AuthenticationResultState

    companion object {
        /**
         * Argument keys read in onCreate; each value must be a Serializable of the type it is cast
         * to there.
         */
        const val BRANDING = "branding"
        const val SCAN_RESULT = "scanResult"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.av_fragment_result_generic, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setHasOptionsMenu(true)

        super.onCreate(savedInstanceState)
        // This is an unsafe cast, so missing arguments or a missing key throw here instead of
        // leaving the lateinit property unset.
        this.branding = arguments?.getSerializable(BRANDING) as AvBranding
        this.scanResult = arguments?.getSerializable(SCAN_RESULT) as AvScanResult
        // Every later choice of visibility, text and click action comes from this state, built
        // from the authentication result.
        this.scanFlowResult = AuthenticationResultState(scanResult.authenticationResult)

        // Only FLAG_KEEP_SCREEN_ON is cleared again, in onDestroy; the hardware acceleration flag
        // stays on the window.
        activity?.apply {
            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()

        // The delayed campaign callback is removed, and checks this flag too.
        onPauseCalled.set(true)
        handler.removeCallbacksAndMessages(null)

        // Only a running animator is cancelled; the field is then nulled so that the next onResume
        // starts a fresh one.
        circleAnimation?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }

        circleAnimation = null
    }

    override fun onResume() {
        super.onResume()

        onPauseCalled.set(false)

        // view is non-null here because onResume always follows onCreateView; the animation is
        // sized against the screen width.
        circleAnimation = CircleAnimation.startFragmentBounceAnimationToScreenWidth(context, view!!.findViewById(R.id.rlResultCircle))

        // An authentic result opens the campaign after a delay, unless the fragment was paused meanwhile
        if (scanFlowResult.authenticationResult == AvAuthenticationResult.AUTHENTIC) {
            // onPause removes the callback, so only the one of the last resume fires.
            handler.postDelayed({
                if (onPauseCalled.get()) {
                    return@postDelayed
                }

                // With no campaign URL, the timer expires without doing anything. For example, an
                // authentic scan whose campaignUrl is null stays on this screen after the 4000 ms.
                if(scanResult.campaignUrl != null)
                {
                    fragmentHandlingDelegate.avOpenCampaignFragment(AvCampaignFragment.newInstance(branding, scanResult))
                }
            }, 4000)
        }
    }

    override fun onStart() {
        super.onStart()

        // The background colour and the rounded circle drawable are applied only when the layout
        // contains rlResultBackground.
        if(view!!.findViewById<RelativeLayout>(R.id.rlResultBackground) != null) {
            view!!.findViewById<RelativeLayout>(R.id.rlResultBackground).setBackgroundColor(branding.background(requireContext()))
            view!!.findViewById<RelativeLayout>(R.id.rlResultCircle).background = BackgroundFactory.getRoundedFragmentDrawable(context, branding, 0, branding.fragmentBackgroundCircleCenter(), branding.fragmentStrokeWarning(requireContext()))
        }

        // When the branding provides a generic background resource, it replaces the colour set
        // just above, because setBackgroundResource sets a new background.
        branding.resultBackgroundGeneric()?.let {
            view!!.findViewById<RelativeLayout>(R.id.rlResultBackground).setBackgroundResource(it)
        }

        view!!.findViewById<AppCompatImageView>(R.id.ivResult)?.let {
            // The icon is a square of the smaller screen dimension divided by 2.5. For example, a
            // 1080 px minimum gives (1080 / 2.5).toInt() = 432 px for both height and width.
            it.layoutParams.height = (DisplaySize.getMinDimension(context) / 2.5f).toInt()
            it.layoutParams.width = (DisplaySize.getMinDimension(context) / 2.5f).toInt()
            it.requestLayout()

            when (scanFlowResult.authenticationResult) {
                // Contradicting evidence and time-out share the timeout image; any result not
                // listed hides the icon entirely.
                AvAuthenticationResult.CONTRADICTING_EVIDENCE, AvAuthenticationResult.TIME_OUT -> {
                    it.visibility = View.VISIBLE
                    it.setImageDrawable(branding.scanResultTimeout(requireContext()))
                }

                AvAuthenticationResult.AUTHENTIC -> {
                    it.visibility = View.VISIBLE
                    it.setImageDrawable(branding.scanResultAuthentic(requireContext()))
                }

                AvAuthenticationResult.COUNTERFEIT -> {
                    it.visibility = View.VISIBLE
                    it.setImageDrawable(branding.scanResultBad(requireContext()))
                }

                else -> {
                    it.visibility = View.GONE
                }
            }
        }

        view!!.findViewById<AppCompatTextView>(R.id.tvResultTitle)?.let {
            it.setTextColor(branding.resultTextTitle(requireContext()))
            // The title view always ends up hidden; only its text colour is branded.
            it.visibility = View.GONE
        }

        view!!.findViewById<AppCompatTextView>(R.id.primaryTxt)?.let {
            it.setTextColor(branding.textViewPrimary(requireContext()))
            // The primary text shows the state's title only when titleResId is non-null. Otherwise
            // the view is gone and its text is left as inflated.
            it.visibility = if (scanFlowResult.titleResId() != null) View.VISIBLE else View.GONE
            scanFlowResult.titleResId()?.let {_it->
                it.text = resources.getText(_it)
            }
        }

        view!!.findViewById<AppCompatTextView>(R.id.secondaryTxt)?.let {
            it.setTextColor(branding.textViewSecondary(requireContext()))
            // The same rule as the primary text, applied to the state's message resource.
            it.visibility = if (scanFlowResult.messageResId() != null) View.VISIBLE else View.GONE
            scanFlowResult.messageResId()?.let {_it->
                it.text = resources.getText(_it)
            }
        }

        view!!.findViewById<AppCompatButton>(R.id.centerBtn)?.let {
            // Visibility follows isShowHelpButton, but the click listener is attached only when
            // the action is HELP. A shown button with any other action therefore has no listener
            // from this code.
            it.visibility = if (scanFlowResult.isShowHelpButton) View.VISIBLE else View.GONE
            BackgroundFactory.setButtonPrimaryColor(it, branding.resultButtonCenterBackground(requireContext()), branding.resultButtonCenterText(requireContext()))

            it.text = resources.getText(scanFlowResult.helpResId())

            if (scanFlowResult.action() == ResultAction.HELP) {
                view!!.findViewById<AppCompatButton>(R.id.centerBtn).setOnClickListener {
                    campaignDelegate.avGuideRequest()
                }
            }
        }

        view!!.findViewById<AppCompatButton>(R.id.reportBtn)?.let {
            BackgroundFactory.setButtonPrimaryColor(it, branding.resultButtonBottomBackground(requireContext()), branding.resultButtonBottomText(requireContext()))
            // The report button's visibility follows isShowWarningIcon. A tap hands the whole scan
            // result to the incident request.
            it.visibility = if (scanFlowResult.isShowWarningIcon) View.VISIBLE else View.GONE
            it.setOnClickListener {
                campaignDelegate.avIncidentRequest(scanResult)
            }
        }

        view!!.findViewById<AppCompatButton>(R.id.rescanBtn)?.let {
            BackgroundFactory.setButtonPrimaryColor(it, branding.resultButtonBottomBackground(requireContext()), branding.resultButtonBottomText(requireContext()))
            it.visibility = if (scanFlowResult.isShowRetryButton) View.VISIBLE else View.GONE
            // Rescanning is delegated to the host, which opens the scan fragment.
            it.setOnClickListener {
                fragmentHandlingDelegate.avOpenScanFragment()
            }
        }
    }
}
