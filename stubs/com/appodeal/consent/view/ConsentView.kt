// Stand-in for the ads SDK's consent library (ConsentView), written here because that code can't be had.
package com.appodeal.consent.view

import android.content.Context
import android.view.View
import com.appodeal.consent.Consent
import org.json.JSONObject

class ConsentView(
    context: Context,
    val listener: Listener,
    val consentUrl: String,
    val consent: Consent,
    val customVendors: List<String>,
) : View(context) {

    interface Listener {
        fun handleLoaded()
        fun handleError(message: String?)
        fun handleClose(consentJson: JSONObject?)
    }
}
