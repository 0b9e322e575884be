/*
 * Times one page visit with four recorders: a loading pair and an on-page pair, each split into a
 * foreground recorder and a background recorder. Start calls mark a phase active and run the
 * recorder of its pair that matches visibility, and onVisibilityChanged swaps recorders only for
 * phases that are active. sendTrackingEvent converts the elapsed times to seconds in one shared
 * map and sends it through the EventController from the supplied scope.
 */
package com.draratix.android.sdk.tracking

import androidx.annotation.VisibleForTesting
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webtraffic.TimeRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

internal class PageTrackingSession(
    private val urlToTrack: String,
    private val loadingRecorder: TimeRecorder,
    private val loadingInBackgroundRecorder: TimeRecorder,
    private val onPageRecorder: TimeRecorder,
    private val onPageBackgroundRecorder: TimeRecorder,
    private val eventController: EventController,
    private val scope: CoroutineScope
) : TrackingSession, CoroutineScope {
    private var loadingActive = false
    private var onPageActive = false

    /**
     * One map is reused and mutated by every build; "reason" stays "loaded" unless stopTracking
     * ends loading first.
     */
    private var trackingData = hashMapOf<String, Any>(
        "reason" to "loaded"
    )

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun stopTracking(reason: TrackingSession.StopReason) {
        // Only loading counts here, and a second call does nothing because the flag is already
        // false.
        if (loadingActive) {
            loadingActive = false
            // buildEventData returns trackingData itself, so this reason persists into later
            // events.
            buildEventData()["reason"] = reason.value
            loadingInBackgroundRecorder.stop()
            loadingRecorder.stop()
        }
    }

    override fun startTracking(isVisible: Boolean) {
        loadingActive = true
        switchRecorders(isVisible, loadingRecorder, loadingInBackgroundRecorder)
    }

    /**
     * Leaves exactly one recorder of the pair running; for example, isVisible false stops the
     * normal recorder and starts the background one.
     */
    fun switchRecorders(isVisible: Boolean, normalRecorder: TimeRecorder, backgroundRecorder: TimeRecorder) {
        if (isVisible) {
            normalRecorder.start()
            backgroundRecorder.stop()
        } else {
            normalRecorder.stop()
            backgroundRecorder.start()
        }
    }

    override fun stopOnPageRecording() {
        onPageActive = false
        onPageRecorder.stop()
        onPageBackgroundRecorder.stop()
    }

    override fun startOnPageRecording(isVisible: Boolean) {
        onPageActive = true
        switchRecorders(isVisible, onPageRecorder, onPageBackgroundRecorder)
    }

    override fun sendTrackingEvent() {
        DraraTixLog.d(JSONObject(buildEventData()).toString())
        // The data is rebuilt inside the coroutine, so the sent times may be later than the logged
        // ones.
        launch {
            eventController.sendEvent(urlToTrack, JSONObject(buildEventData()))
        }
    }

    @VisibleForTesting
    fun buildEventData(): MutableMap<String, Any> {
        // For example, 1500 ms in the foreground and 250 ms in the background give foreground 1.5
        // and background 0.25.
        trackingData["page_load_time"] = loadingRecorder.elapsedMillis().div(
            1000.0
        ).let { foregroundLoadTime ->
            loadingInBackgroundRecorder.elapsedMillis().div(
                1000.0
            ).let { backgroundLoadTime ->
                mapOf(
                    "foreground" to foregroundLoadTime,
                    "background" to backgroundLoadTime
                )
            }
        }
        trackingData["time_on_page"] = onPageRecorder.elapsedMillis().div(
            1000.0
        ).let { foregroundOnPage ->
            onPageBackgroundRecorder.elapsedMillis().div(
                1000.0
            ).let { backgroundOnPage ->
                mapOf(
                    "foreground" to foregroundOnPage,
                    "background" to backgroundOnPage
                )
            }
        }
        return trackingData
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        if (loadingActive) {
            switchRecorders(isVisible, loadingRecorder, loadingInBackgroundRecorder)
        }
        if (onPageActive) {
            switchRecorders(isVisible, onPageRecorder, onPageBackgroundRecorder)
        }
    }
}
