/*
 * Sends stored analytics events to a URL in batches, running each step in coroutines on
 * workerScope. report runs a pre-step and then tries to claim the isReporting flag. If it gets the
 * flag, tryReport checks connectivity, store size, the batch threshold or the elapsed timer, and
 * the URL, then loads up to batchSize events and launches the request. On success the sent events
 * are removed and another pass is scheduled, so the store drains batch by batch. resume cancels a
 * running request and starts a delayed pass that sets timeElapsed, which lets a partial batch go
 * out.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context
import com.appodeal.ads.services.stack_analytics.DataProvider
import com.appodeal.ads.services.stack_analytics.ReportRequest
import com.appodeal.ads.services.stack_analytics.StackAnalyticsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class EventWorker(
    private val context: Context,
    @JvmField val eventStore: EventStore,
    private val dataProvider: DataProvider,
    private val url: String?,
    private val batchSize: Long,
    private val delayMillis: Long,
    private val workerScope: CoroutineScope
) {

    /**
     * Keeps report passes from overlapping. report sets it when a pass claims it, and it is
     * cleared by each stopping branch in tryReport, by the request callbacks, or by a thrown
     * error.
     */
    private val isReporting: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set after the resume delay and consumed by tryReport, so that a single send of fewer than
     * batchSize events is allowed.
     */
    private val timeElapsed: AtomicBoolean = AtomicBoolean(false)
    private var reportJob: Job? = null

    companion object {

        private val tag = "Event"

        private val debug: Boolean
            get() = StackAnalyticsService.isLogEnabled

        // Only formats the log line; it is not written anywhere.
        private fun log(key: String, event: String, message: String = "") {
            StringBuilder().append(key).append(" [").append(event).append("] ").append(message)
        }

        private fun tryReport(worker: EventWorker) {
            if (!worker.dataProvider.connectivity.isConnected) {
                if (debug) log(tag, "report", "stopping: worker offline.")
                worker.isReporting.compareAndSet(true, false)
                return
            }
            val size = worker.eventStore.count()
            if (size <= 0) {
                if (debug) log(tag, "report", "stopping: store is empty.")
                worker.isReporting.compareAndSet(true, false)
                return
            }
            // Example: with batchSize 50 and size 30 the threshold is not reached, so the pass
            // continues only if timeElapsed was true, and that resets it to false.
            val batchSizeReached = size >= worker.batchSize
            // The elapsed flag is only consumed when the batch size is not reached.
            if (!batchSizeReached && !worker.timeElapsed.compareAndSet(true, false)) {
                if (debug) log(tag, "report", "stopping: batch size not reached or time hasn't passed.")
                worker.isReporting.compareAndSet(true, false)
                return
            }

            val url = worker.url
            if (url.isNullOrEmpty()) {
                if (debug) log(tag, "report", "stopping: url is null or empty.")
                worker.isReporting.compareAndSet(true, false)
                return
            }

            // Loads at most batchSize events. With 120 stored and batchSize 50, this sends 50, and
            // each success reschedules a pass for the rest.
            val events = worker.eventStore.loadEvents(worker.batchSize)
            if (debug) log(
                tag, "report",
                "default report size: ${worker.batchSize}, report size: ${events.size}, storeSize: $size"
            )

            // isReporting stays true while this request runs and is cleared only in its callbacks.
            worker.reportJob = worker.workerScope.launch {
                ReportRequest
                    .Builder(worker.url, worker.dataProvider)
                    .send(worker.context, events)
                    .onSuccess {
                        if (debug) log(tag, "request", "onSuccess")
                        // Only the ids that were sent are removed, so events added during the
                        // request stay for a later batch.
                        worker.eventStore.removeEvents(events.map { event -> event.eventId })
                        worker.isReporting.compareAndSet(true, false)
                        scheduleReport(worker)
                    }
                    .onFailure {
                        val message = it.message ?: ""
                        if (debug) log(tag, "request", message)
                        // On failure the events stay in the store and are picked up by a later
                        // pass.
                        worker.isReporting.compareAndSet(true, false)
                    }
            }
            if (debug) log(tag, "request", "")
        }

        private fun scheduleReport(worker: EventWorker) {
            worker.report { }
        }
    }

    /**
     * preExecute runs before the flag is claimed, so its work still happens when another pass
     * holds the flag. In that case this pass just skips tryReport.
     */
    fun report(preExecute: suspend () -> Unit) {
        if (debug) log(tag, "report")
        workerScope.launch {
            preExecute.invoke()
            if (isReporting.compareAndSet(false, true)) {
                try {
                    tryReport(this@EventWorker)
                } catch (e: Throwable) {
                    // Clears the flag so that an exception in tryReport does not block every later
                    // pass.
                    isReporting.set(false)
                }
            }
        }
    }

    fun add(payload: EventPayload) {
        // Passes an EventWorkerAddContinuation built from this worker and the payload as the
        // pre-step of a report pass.
        @Suppress("UNCHECKED_CAST")
        report(EventWorkerAddContinuation(this, payload, null) as suspend () -> Unit)
    }

    fun resume() {
        if (debug) log(tag, "resume")

        // Cancels any running request before starting a new delayed report; a request that ends
        // cancelled clears isReporting, so later reports still run.
        reportJob?.run {
            invokeOnCompletion { if (it != null) isReporting.compareAndSet(true, false) }
            cancel()
        }
        reportJob = null

        report {
            delay(delayMillis)
            if (debug) log(tag, "report runnable", "run")
            // After the delay, the flag lets this pass send a partial batch if it claims
            // isReporting.
            timeElapsed.compareAndSet(false, true)
        }
    }
}
