/*
 * Turns an authentication result into what a result screen shows: the title and message string
 * resources, a help string resource, and flags for the help button, the retry button and the
 * warning icon. A single when in the constructor sets all of these values. Nothing in the class
 * changes them afterwards, and the isShow properties only read the private flags.
 */
package com.torroren.android.sdk.scan.result

import com.torroren.android.hdmi.R
import com.torroren.android.sdk.integration.dtos.AvAuthenticationResult
import java.io.Serializable

class AuthenticationResultState(
    val authenticationResult: AvAuthenticationResult?
) : Serializable {
    enum class ResultAction {
        HELP
    }

    /**
     * Always HELP, because the enum has no other constant; it only selects helpResId.
     */
    val action: ResultAction = ResultAction.HELP
    val isShowHelpButton: Boolean
        get() = showHelpButton
    val isShowWarningIcon: Boolean
        get() = showWarningIcon
    val isShowRetryButton: Boolean
        get() = showRetryButton
    val titleResId: Int?
    val messageResId: Int?
    val helpResId: Int // for the help button, currently there's only one for all results

    /**
     * These initializers must stay above init, because Kotlin runs initializers and init blocks in
     * declaration order; placed below, they would overwrite the flags set there.
     */
    private var showHelpButton = true
    private var showRetryButton = true
    private var showWarningIcon = false

    init {
        when (authenticationResult) {
            // The only case that hides both the help button and the retry button.
            AvAuthenticationResult.AUTHENTIC -> {
                titleResId = R.string.ResultAuthenticTitle
                messageResId = null
                showHelpButton = false
                showRetryButton = false
                showWarningIcon = false
            }
            AvAuthenticationResult.COUNTERFEIT -> {
                titleResId = R.string.ResultNonAuthentic
                messageResId = R.string.ResultNonAuthenticMessage
                showHelpButton = false
                showRetryButton = true
                showWarningIcon = true
            }
            AvAuthenticationResult.STANDARD_2D_CODE -> {
                titleResId = R.string.ResultStandardQRCode
                messageResId = R.string.ResultStandardQRCodeMessage
                showRetryButton = true
                showHelpButton = true
                showWarningIcon = false
            }
            // Leaves showWarningIcon at its initial false; CONTRADICTING_EVIDENCE gives the same
            // strings and flags.
            AvAuthenticationResult.TIME_OUT -> {
                titleResId = R.string.ResultCouldNotAuthenticate
                messageResId = R.string.ResultCouldNotAuthenticateMessage
                showHelpButton = true
                showRetryButton = true
            }
            AvAuthenticationResult.UNSUPPORTED_LABEL -> {
                titleResId = R.string.ResultUnsupportedLabel
                messageResId = R.string.ResultUnsupportedLabelMsg
                showHelpButton = true
                showRetryButton = true
                showWarningIcon = true
            }
            AvAuthenticationResult.CONTRADICTING_EVIDENCE -> {
                titleResId = R.string.ResultCouldNotAuthenticate
                messageResId = R.string.ResultCouldNotAuthenticateMessage
                showHelpButton = true
                showRetryButton = true
            }
            else -> {
                titleResId = null
                messageResId = null
                showHelpButton = true
                showRetryButton = true
            }
        }
        // Because this when is an expression, it must cover every ResultAction, so a new constant
        // needs a branch here.
        helpResId = when (action) {
            ResultAction.HELP -> R.string.ResultHelp
        }
    }
}
