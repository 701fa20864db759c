// Stand-in for the ads SDK's consent library (ConsentManagerError), written here because that code can't be had.
package com.appodeal.consent

sealed class ConsentManagerError(message: String) : Exception(message) {
    class ShowingError(message: String) : ConsentManagerError(message)
}
