/*
 * Forwards events from one shared flow to a listener, keeping only those for a chosen placement.
 * startCollecting launches a collecting coroutine in the supplied scope, and stopCollecting
 * cancels it.
 */
package com.draratix.android.sdk.bus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Can start and stop collecting events from a [SharedFlow]
 */
internal class FilteredEventCollector<T: BusEvent> constructor(
    private val flow: SharedFlow<T>,
    private val scope: CoroutineScope
) : EventCollector<T>, CoroutineScope by scope {
    private var collectJob: Job? = null

    override fun startCollecting(eventListener: EventListener<T>, placementName: String) {
        collectJob = launch {
            // An event with a blank placement name reaches every listener. Any other event is
            // forwarded only when its name equals the requested one.
            flow.collect { event ->
                // Filter for correct placement name
                if (event.placementName.isBlank() || event.placementName == placementName) {
                    // Forward events
                    eventListener.onEvent(event)
                }
            }
        }
    }

    override fun stopCollecting() {
        // Does nothing when no collection is running.
        collectJob?.cancel()
        collectJob = null
    }

}
