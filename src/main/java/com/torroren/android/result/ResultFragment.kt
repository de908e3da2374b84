/*
 * Shows a result screen for a failed scan: onCreate reads the branding and the scan error from the
 * arguments bundle, and onStart maps that error to an image, two texts and the actions of the
 * buttons. onCreate must run before onStart because onStart reads both values.
 * fragmentHandlingDelegate is never read from the arguments, so it must be assigned from outside
 * before the rescan button is clicked or the permission result arrives, because both call it.
 * onResume starts a bounce animation on the circle and onPause cancels and drops it, so each
 * resume starts a fresh one. The keep-screen-on flag set in onCreate is cleared again in
 * onDestroy.
 */
package com.torroren.android.result

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.torroren.android.core.util.display.DisplaySize
import com.torroren.android.hdmi.R
import com.torroren.android.sdk.commons.ui.BackgroundFactory
import com.torroren.android.sdk.commons.ui.animation.CircleAnimation
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFlowDelegate.AvScanError
import com.torroren.android.sdk.integration.IAvFlowDelegate.AvScanError.*
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding

open class ResultFragment : Fragment() {

    /**
     * Set in onCreate from the BRANDING argument and read for every colour and background in
     * onStart.
     */
    internal lateinit var branding : AvBranding
    internal lateinit var fragmentHandlingDelegate: IAvFragmentHandlingDelegate
    internal lateinit var campaignDelegate: IAvCampaignDelegate
    /**
     * Set in onCreate from the SCAN_ERROR argument; every when in onStart branches on it.
     */
    internal lateinit var scanError: AvScanError
    /**
     * Holds the animation started in onResume so that onPause can cancel it; it is null while the
     * fragment is paused.
     */
    protected var circleAnimation: ValueAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.av_fragment_result_generic, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        // Both keys must be present with the right types: a missing argument yields null, and
        // casting null to a non-null type throws, so the fragment fails during creation.
        branding = arguments?.getSerializable(BRANDING) as AvBranding
        scanError = arguments?.getSerializable(SCAN_ERROR) as AvScanError
        activity?.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

            // This turns of timeout while this fragment is shown
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the keep-screen-on flag is cleared here; the hardware acceleration flag stays on
        // the window.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        circleAnimation?.let { animation ->
            if (animation.isRunning) {
                animation.cancel()
            }
        }
        circleAnimation = null
    }

    override fun onResume() {
        super.onResume()
        val circle = requireView().findViewById<RelativeLayout>(R.id.rlResultCircle)
        // The view exists by now because onCreateView runs before onResume, so requireView does
        // not throw here.
        circleAnimation = CircleAnimation.startFragmentBounceAnimationToScreenWidth(context, circle)
    }

    override fun onStart() {
        super.onStart()
        // The background colour and the circle drawable are applied only if the layout has
        // rlResultBackground; the circle uses the warning stroke colour.
        requireView().findViewById<RelativeLayout>(R.id.rlResultBackground)?.let {
            it.setBackgroundColor(branding.background(requireContext()))
            val cir = requireView().findViewById<RelativeLayout>(R.id.rlResultCircle)
            cir.background = BackgroundFactory.getRoundedFragmentDrawable(context,
                branding,
                0,
                branding.fragmentBackgroundCircleCenter(),
                branding.fragmentStrokeWarning(requireContext()))
        }

        // When branding supplies a background resource, it replaces the colour set just above,
        // because both write to the same view.
        branding.resultBackgroundGeneric()?.let {
            requireView().findViewById<RelativeLayout>(R.id.rlResultBackground)
                .setBackgroundResource(it)
        }

        // The four listed errors hide the image; every other error, including both camera errors,
        // shows the camera-not-available drawable.
        when (scanError) {
            AV_SCAN_ERROR_UNKNOWN,
            AV_SCAN_ERROR_SCAN_CANCELED,
            AV_SCAN_ERROR_OUTDATED_APP,
            AV_SCAN_ERROR_UNSUPPORTED_ANDROID_VERSION -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivResult)?.apply {
                    this.visibility = View.GONE
                }
            }
            else -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivResult)?.apply {
                    this.setImageResource(R.drawable.av_camera_not_available)
                    this.visibility = View.VISIBLE

                }
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivResult)?.let {
            // The image is made square with sides of the DisplaySize value divided by 2.5; for a
            // size of 1080, both sides become 432.
            it.layoutParams.height = (DisplaySize.getSize(context) / 2.5f).toInt()
            it.layoutParams.width = (DisplaySize.getSize(context) / 2.5f).toInt()
            it.requestLayout()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvResultTitle)?.let {
            it.setTextColor(branding.resultTextTitle(requireContext()))
            // The title gets its colour but stays hidden for every error.
            it.visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(R.id.primaryTxt)?.apply {
            setTextColor(branding.textViewPrimary(requireContext()))
            visibility = View.VISIBLE
            // NO_CAMERA_AVAILABLE, UNKNOWN and SCAN_CANCELED share one title string, as do
            // OUTDATED_APP and UNSUPPORTED_ANDROID_VERSION; any error not listed falls back to the
            // permission title.
            text = this@ResultFragment.resources.getText(when (scanError) {
                AV_SCAN_ERROR_NO_CAMERA_PERMISSION -> {
                    R.string.AlertCameraPermissionTitle
                }
                AV_SCAN_ERROR_NO_CAMERA_AVAILABLE -> {
                    R.string.ResultCrashedUnexpectedError1
                }
                AV_SCAN_ERROR_OUTDATED_APP,
                AV_SCAN_ERROR_UNSUPPORTED_ANDROID_VERSION -> {
                    R.string.ResultAppOutOfDate
                }
                AV_SCAN_ERROR_UNKNOWN -> {
                    R.string.ResultCrashedUnexpectedError1
                }
                AV_SCAN_ERROR_SCAN_CANCELED -> {
                    R.string.ResultCrashedUnexpectedError1
                }
                else -> {
                    R.string.AlertCameraPermissionTitle
                }
            })
        }

        requireView().findViewById<AppCompatTextView>(R.id.secondaryTxt)?.apply {
            setTextColor(branding.textViewSecondary(requireContext()))
            visibility = View.VISIBLE
            // Unlike the title, the message differs between OUTDATED_APP and
            // UNSUPPORTED_ANDROID_VERSION, while UNKNOWN and SCAN_CANCELED share the second
            // unexpected-error string.
            text = this@ResultFragment.resources.getText(when (scanError) {
                AV_SCAN_ERROR_NO_CAMERA_PERMISSION -> {
                    R.string.AlertCameraPermissionMessage
                }
                AV_SCAN_ERROR_NO_CAMERA_AVAILABLE -> {
                    R.string.ResultNoCameraAvailable
                }
                AV_SCAN_ERROR_OUTDATED_APP -> {
                    R.string.ResultNewAppVersion
                }
                AV_SCAN_ERROR_UNSUPPORTED_ANDROID_VERSION -> {
                    R.string.ResultAppOutOfDate
                }
                AV_SCAN_ERROR_UNKNOWN -> {
                    R.string.ResultCrashedUnexpectedError2
                }
                AV_SCAN_ERROR_SCAN_CANCELED -> {
                    R.string.ResultCrashedUnexpectedError2
                }
                else -> {
                    R.string.AlertPermissionDenyCameraMessage
                }
            })
        }

        requireView().findViewById<Button>(R.id.centerBtn)?.let {

            BackgroundFactory.setButtonPrimaryColor(
                it,
                branding.resultButtonCenterBackground(requireContext()),
                branding.resultButtonCenterText(requireContext())
            )

            when(scanError) {
                // When the permission is missing, the button asks for CAMERA through the launcher,
                // whose callback reopens the scanner.
                AV_SCAN_ERROR_NO_CAMERA_PERMISSION -> {
                    it.visibility = View.VISIBLE
                    it.text = resources.getText(R.string.AlertCameraPermissionTitle)
                    it.setOnClickListener {
                        requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }

                AV_SCAN_ERROR_OUTDATED_APP -> {
                    it.visibility = View.VISIBLE
                    it.text = resources.getText(R.string.ResultOpenAppStore)
                    it.setOnClickListener {
                    }
                }

                AV_SCAN_ERROR_NO_CAMERA_AVAILABLE,
                AV_SCAN_ERROR_UNKNOWN,
                AV_SCAN_ERROR_SCAN_CANCELED,
                AV_SCAN_ERROR_UNSUPPORTED_ANDROID_VERSION -> {
                    requireView().findViewById<AppCompatImageView>(R.id.ivResult)?.apply {
                        it.visibility = View.GONE
                    }
                }

                else -> {
                    // Any error not listed above gets a button to the system details page for this
                    // app, where its permissions can be changed by hand.
                    it.visibility = View.VISIBLE
                    it.text = resources.getText(R.string.AlertPermissionDeny2PosBtn)
                    it.setOnClickListener {
                        // open the app's settings page
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The package-scheme URI carrying this app's package name tells the
                        // settings screen which app's details to open.
                        val uri = Uri.fromParts("package", requireActivity().packageName, null)
                        intent.data = uri

                        requireActivity().startActivity(intent)
                    }
                }
            }
        }

        requireView().findViewById<Button>(R.id.reportBtn)?.apply {
            // The report button is hidden for every error.
            visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.rescanBtn)?.let {
            BackgroundFactory.setButtonPrimaryColor(
                it,
                branding.resultButtonBottomBackground(requireContext()),
                branding.resultButtonBottomText(requireContext())
            )
            it.visibility = View.VISIBLE
            // Rescan is shown for every error and hands control back to the scan fragment through
            // the delegate.
            it.setOnClickListener {
                fragmentHandlingDelegate.avOpenScanFragment()
            }
        }
    }

    /**
     * This is registered in a property initializer so that it runs when the fragment is
     * constructed; AndroidX requires registration before the fragment is created, and registering
     * later, for example in onStart, would throw.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        // the scanner is opened again whatever the result
        fragmentHandlingDelegate.avOpenScanFragment()
    }

    companion object {
        /**
         * These are the argument keys read in onCreate; callers must put an AvBranding and an
         * AvScanError under them.
         */
        const val BRANDING = "branding"
        const val SCAN_ERROR = "scanError"
    }
}
