/*
 * Wrapper matching a JSON object whose "v1" field holds notifications.
 */
package com.torroren.android.sdk.pushnotification

data class PnDataV1List (
	val v1: List<PnDataV1>
	)
