/*
 * Focus modes that a device entry may request for either camera API.
 */
package com.torroren.android.sdk.scan.config

enum class FocusMode {
    MACRO,
    AUTO,
    CONTINUOUS
}
