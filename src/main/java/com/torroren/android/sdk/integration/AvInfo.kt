/*
 * Returns this integration layer's build identifiers as fixed strings, and forwards the core
 * library's git hash and version from CoreInfo.
 */
package com.torroren.android.sdk.integration

import androidx.annotation.Keep

import com.torroren.avcore.CoreInfo

@Keep
object AvInfo {

    fun gitHash(): String {
        return "1c63e560708948d5134d90d4af94cf24177f63e1"
    }

    fun coreGitHash(): String {
        return CoreInfo.gitHash()
    }

    fun version(): String {
        return "8.2.10"
    }

    fun coreVersion(): String {
        return CoreInfo.version()
    }

    fun buildCode(): String {
        return "8903"
    }

}
