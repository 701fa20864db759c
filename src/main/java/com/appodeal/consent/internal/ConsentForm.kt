/*
 * Turns the callbacks of a lazily built ConsentView into FormListener calls and saved consent.
 * Each callback launches on listenerScope, which uses the main dispatcher by default, updates
 * state and then notifies the listener. On close, the form finishes and drops the hosting
 * activity, stores the resulting consent and syncs it.
 */
package com.appodeal.consent.internal

import android.app.Activity
import android.content.Context
import com.appodeal.consent.Consent
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.view.ConsentView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Internal consent dialog form.
 */
internal class ConsentForm(
    private val context: Context,
    private val listener: FormListener,
    private val consentDialogUrl: String = ConsentRequest.dialogUrl(),
    private val listenerScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : ConsentView.Listener {

    enum class State {
        IDLE,
        LOADING,
        LOADED
    }

    interface FormListener {
        fun onLoaded()
        fun onError(error: ConsentManagerError)
        fun onOpened()
        fun onClosed()
    }

    /**
     * Finished and set to null when the dialog closes.
     */
    var activity: Activity? = null
    var state: State = State.IDLE

    /**
     * Built on first access, so it captures the consent and custom vendors current at that moment,
     * not at construction.
     */
    private val view: ConsentView by lazy {
        ConsentView(
            context = context,
            listener = this,
            consentUrl = consentDialogUrl,
            consent = ConsentManager.getConsent(),
            customVendors = ConsentManager.getCustomVendors(),
        )
    }

    // ConsentView.Listener
    override fun handleLoaded() {
        // Because state is set inside the coroutine, with the default main dispatcher the listener
        // sees the updated state.
        listenerScope.launch {
            state = State.LOADED
            listener.onLoaded()
        }
    }

    override fun handleError(message: String?) {
        listenerScope.launch {
            // Every error, with or without a message, reaches the listener and resets the state.
            state = State.IDLE
            listener.onError(ConsentManagerError.ShowingError(message ?: "Consent form failed to load"))
        }
    }

    override fun handleClose(consentJson: JSONObject?) {
        listenerScope.launch {
            state = State.IDLE
            activity?.finish()
            activity = null
            ConsentRequest.isShowing = false

            // Without a result from the dialog the consent falls back to non-personalized
            val consent = if (consentJson == null) {
                // Keeps every other field of the previous consent and changes only its status.
                ConsentRequest.consent.copy(status = Consent.Status.NON_PERSONALIZED)
            } else {
                Consent(consentJson)
            }

            ConsentRequest.consent = consent
            ConsentStorage.save(consent, context.applicationContext)
            // Runs after the assignment, so sync receives the same consent that was just saved.
            ConsentStorage.sync(ConsentRequest.consent, context.applicationContext)

            listener.onClosed()
        }
    }
}
