/*
 * Names the two camera APIs that a device entry can force.
 */
package com.torroren.android.sdk.scan.config

enum class CameraApi {
  API_1,
  API_2
}
