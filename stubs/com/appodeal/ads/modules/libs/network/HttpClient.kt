// Stand-in for the ads SDK's network library (HttpClient), written here because that code can't be had.
package com.appodeal.ads.modules.libs.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.resume

object HttpClient {

    enum class Method { POST }

    object Zip {

        /**
         * Sends the gzip-compressed body and parses the answer. Cancelling the caller closes the
         * connection, since a blocked socket read does not stop on an interrupt.
         */
        suspend fun <T> enqueue(method: Method, url: String, body: ByteArray?, parser: (ByteArray?) -> T?): Result<T> {
            val connection = URL(url).openConnection() as HttpURLConnection
            return suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation { connection.disconnect() }
                Dispatchers.IO.asExecutor().execute {
                    continuation.resume(runCatching {
                        connection.requestMethod = method.name
                        if (body != null) {
                            connection.doOutput = true
                            connection.setRequestProperty("Content-Encoding", "gzip")
                            GZIPOutputStream(connection.outputStream).use { it.write(body) }
                        }
                        val code = connection.responseCode
                        if (code !in 200..299) throw IOException("HTTP $code")
                        val input = connection.inputStream
                        val bytes = (if (connection.contentEncoding == "gzip") GZIPInputStream(input) else input).use { it.readBytes() }
                        parser(bytes) ?: throw IOException("empty answer")
                    })
                }
            }
        }
    }
}
