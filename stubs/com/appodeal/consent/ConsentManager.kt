// Stand-in for the ads SDK's consent library (ConsentManager), written here because that code can't be had.
package com.appodeal.consent

import com.appodeal.consent.internal.ConsentRequest

object ConsentManager {
    @JvmField
    val customVendors: MutableList<String> = mutableListOf()

    fun getConsent(): Consent = ConsentRequest.consent

    fun getCustomVendors(): List<String> = customVendors.toList()
}
