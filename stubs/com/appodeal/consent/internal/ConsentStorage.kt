// Stand-in for the ads SDK's consent library (ConsentStorage), written here because that code can't be had.
package com.appodeal.consent.internal

import android.content.Context
import com.appodeal.consent.Consent
import org.json.JSONObject

object ConsentStorage {
    private fun prefs(context: Context) = context.getSharedPreferences("appodeal_consent", Context.MODE_PRIVATE)

    fun save(consent: Consent, context: Context) {
        prefs(context).edit().putString("consent", consent.toJson().toString()).apply()
    }

    fun load(context: Context): Consent? = prefs(context).getString("consent", null)?.let { Consent(JSONObject(it)) }

    /** Publishes the status where the rest of the app reads it. */
    fun sync(consent: Consent, context: Context) {
        prefs(context).edit().putString("status", consent.status.name).apply()
    }
}
