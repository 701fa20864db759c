// Stand-in for the ads SDK's network library (HttpError), written here because that code can't be had.
package com.appodeal.ads.modules.libs.network

sealed class HttpError(message: String) : Exception(message) {
    object TimeoutError : HttpError("timeout")
}
