package com.draratix.android.sdk.bus

/**
 * Forwards a placement's events to an [EventListener] between start and stop.
 */
internal interface EventCollector<T : BusEvent> {
    /**
     * placementName selects which events reach the listener.
     */
    fun startCollecting(eventListener: EventListener<T>, placementName: String)

    fun stopCollecting()
}
