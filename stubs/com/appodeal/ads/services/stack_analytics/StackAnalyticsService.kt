// Stand-in for the ads SDK's stack analytics switches, written here because that code can't be had.
package com.appodeal.ads.services.stack_analytics

object StackAnalyticsService {
    val isLogEnabled: Boolean
        get() = Logging.enabled

    object Logging {
        @JvmField
        var enabled = false
    }
}
