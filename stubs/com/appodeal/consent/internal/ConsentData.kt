// Stand-in for the ads SDK's consent library (ConsentData), written here because that code can't be had.
package com.appodeal.consent.internal

import org.json.JSONObject

class ConsentData(
    val baseData: Map<String, Any?>,
    val advertisingProfile: JSONObject,
    val requestInfo: JSONObject,
)
