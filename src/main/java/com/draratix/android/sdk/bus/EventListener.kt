package com.draratix.android.sdk.bus

/**
 * Receives the events an [EventCollector] forwards.
 */
internal fun interface EventListener<T : BusEvent> {
    /**
     * A fun interface, so a Kotlin lambda can stand in, as SdkExample passes one.
     */
    fun onEvent(event: T)
}
