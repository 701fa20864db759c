// Stand-in for the ads SDK's analytics report request, written here because that code can't be had.
package com.appodeal.ads.services.stack_analytics

import android.content.Context
import com.appodeal.ads.services.stack_analytics.event_service.RequestEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import org.json.JSONArray
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object ReportRequest {

    class Builder(private val url: String?, private val dataProvider: DataProvider) {

        /** POSTs the events' payloads as a JSON array; success only on a 2xx answer. */
        suspend fun send(context: Context, events: List<RequestEvent>): Result<Unit> =
            runInterruptible(Dispatchers.IO) {
                runCatching {
                    val body = JSONArray(events.map { it.payload.toJson() }).toString().toByteArray()
                    val connection = URL(url).openConnection() as HttpURLConnection
                    try {
                        connection.requestMethod = "POST"
                        connection.doOutput = true
                        connection.setRequestProperty("Content-Type", "application/json")
                        connection.outputStream.use { it.write(body) }
                        val code = connection.responseCode
                        if (code !in 200..299) throw IOException("HTTP $code")
                    } finally {
                        connection.disconnect()
                    }
                }
            }
    }
}
