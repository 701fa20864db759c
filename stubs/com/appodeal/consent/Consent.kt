// Stand-in for the ads SDK's consent library (Consent), written here because that code can't be had.
package com.appodeal.consent

import org.json.JSONObject

/** The consent status, and the dialog's other fields as JSON text. */
data class Consent(val status: Status = Status.UNKNOWN, val fields: String = "{}") {

    constructor(json: JSONObject) : this(
        Status.values().firstOrNull { it.name == json.optString("status") } ?: Status.UNKNOWN,
        JSONObject(json.toString()).apply { remove("status") }.toString()
    )

    fun toJson(): JSONObject = JSONObject(fields).put("status", status.name)

    enum class Status { UNKNOWN, NON_PERSONALIZED, PARTLY_PERSONALIZED, PERSONALIZED }
}
