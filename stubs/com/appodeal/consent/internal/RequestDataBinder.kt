// Stand-in for the ads SDK's consent library (RequestDataBinder), written here because that code can't be had.
package com.appodeal.consent.internal

import org.json.JSONObject

/** Adds the profile and the request info to the request's base JSON. */
class RequestDataBinder(val data: ConsentData, val profile: JSONObject, val info: JSONObject) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.put("profile", profile).put("info", info)
    }
}
