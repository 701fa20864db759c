// Stand-in for the ads SDK's common extensions (jsonObject, asFailure), written here because that code can't be had.
package com.appodeal.ads.modules.common.internal.ext

import org.json.JSONObject

fun JSONObject.jsonObject(binder: (JSONObject) -> Unit): JSONObject = apply(binder)

fun <T> asFailure(error: Throwable): Result<T> = Result.failure(error)
