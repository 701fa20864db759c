// Stand-in for the ads SDK's analytics data provider, written here because that code can't be had.
package com.appodeal.ads.services.stack_analytics

import android.content.Context
import android.net.ConnectivityManager

class DataProvider(private val context: Context) {
    val connectivity = Connectivity()

    inner class Connectivity {
        /** Read from the system's active network each time. */
        @Suppress("DEPRECATION")
        val isConnected: Boolean
            get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo?.isConnected == true
    }
}
