/*
 * Three scan stages, listed from finding a label to authentication completed.
 */
package com.torroren.android.sdk.scan

enum class ScanPhase {

    FindingLabel,
    AuthenticationStarted,
    AuthenticationCompleted,
}
