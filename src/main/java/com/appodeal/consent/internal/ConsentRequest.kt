/*
 * Holds shared consent state and sends the consent request. execute builds a JSON body from
 * baseData plus the fields bound by RequestDataBinder, posts it through the zip client, and parses
 * the response bytes as UTF-8 JSON.
 */
package com.appodeal.consent.internal

import com.appodeal.ads.modules.common.internal.ext.asFailure
import com.appodeal.ads.modules.common.internal.ext.jsonObject
import com.appodeal.ads.modules.libs.network.HttpClient
import com.appodeal.ads.modules.libs.network.HttpError
import com.appodeal.consent.Consent
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

object ConsentRequest {

    var consent: Consent = Consent()
    var isShowing: Boolean = false

    fun dialogUrl(): String = "https://consent.example.com/dialog"

    private val method = HttpClient.Method.POST
    private val zip = HttpClient.Zip

    internal suspend fun execute(initConsent: ConsentData, url: String): Result<JSONObject> =
        withTimeoutOrNull(timeMillis = 20000) {
            initConsent
                .run {
                    val profile = advertisingProfile
                    val info = requestInfo
                    JSONObject(baseData).apply { jsonObject(RequestDataBinder(this@run, profile, info)) }
                }
                .toString()
                .toByteArray()
                .let { body ->
                    zip.enqueue(method, url, body, { bytes -> bytes?.let { JSONObject(String(it, Charsets.UTF_8)) } })
                }
        } ?: asFailure(HttpError.TimeoutError)
}
