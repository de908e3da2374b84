/*
 * Fetches push notifications newer than a given id with a GET request and returns them as a list,
 * or null on failure. The URL combines the configured push endpoint with the install id from
 * shared preferences and the caller's last id. The JSON reply is read into PnDataV1List, and its
 * v1 list is returned. Any status other than 200, and any exception, is logged and yields null.
 */
package com.torroren.android.sdk.pushnotification

import com.torroren.android.sdk.branding.CheckIfReal
import com.torroren.android.sdk.config.SDKPreferences_
import com.torroren.android.sdk.utils.log.LogAV
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import okhttp3.HttpUrl
import okhttp3.Request
import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.sharedpreferences.Pref

@EBean(scope = EBean.Scope.Singleton)
open class PushNotificationGetRequest : PostRequest() {

	@Pref
	open lateinit var preferences: SDKPreferences_

	@AfterInject
	override fun afterInject() {
		super.afterInject()
	}

	/**
	 * A null result cannot be told apart by cause, while an empty v1 array yields an empty list.
	 */
	open fun getPushNotifications(lastPnId : Long): List<PnDataV1>? {
		LogAV.d("PushNotificationGetRequest, sendPost")
		return try {
			val uri =
					"%s/api/v1/notifications"
							.format(
									CheckIfReal.getCheckIfReal().pushNotificationEndpoint)

			// HttpUrl.parse returns null for a malformed endpoint, so the !! throws and the catch
			// turns it into null.
			val urlBuilder = HttpUrl.parse(uri)!!.newBuilder()

			urlBuilder.addQueryParameter("install_id", preferences.installId().get())
			urlBuilder.addQueryParameter("last_pn_id", lastPnId.toString())
			val url = urlBuilder.build().toString()

			// execute() blocks the calling thread until the response arrives.
			val response = okHttpClient.newBuilder().build().newCall(Request.Builder().url(url).build()).execute()

			// Only exactly 200 is success, so a 204 also returns null.
			if (response.code() != 200) {
				LogAV.e(
						"PushNotificationGetRequest.sendPost(), server returned %s"
								.format(response.body().toString()))
				return null
			}

			val objectMapper = jacksonObjectMapper()
			// The body must be an object with a "v1" array; a mismatch throws here.
			val pnDataV1List: PnDataV1List = objectMapper.readValue(response.body()!!.string())
			pnDataV1List.v1
		} catch (e: Exception) {
			LogAV.e(
					"PushNotificationGetRequest.sendPost()",
					e.fillInStackTrace())
			null
		}
	}
}
