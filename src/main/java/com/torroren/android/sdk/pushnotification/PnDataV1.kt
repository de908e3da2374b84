package com.torroren.android.sdk.pushnotification

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One notification of the push endpoint's "v1" list.
 */
data class PnDataV1(
	@JsonProperty("pn_id") val pnId: Long,
	@JsonProperty("title") val title: String?,
	@JsonProperty("message") val message: String?,
	@JsonProperty("link") val link: String?,
	@JsonProperty("image_url") val imageUrl: String?
	)
