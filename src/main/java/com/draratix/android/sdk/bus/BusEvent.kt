package com.draratix.android.sdk.bus

/**
 * An event on an [EventBus], for one placement or, with a blank placement name, for all.
 */
internal abstract class BusEvent {
    /**
     * ParsingErrorEvent leaves this blank unless a name is passed.
     */
    abstract val placementName: String

    /**
     * Made by a factory for data it could not parse; the bus logs it and emits nothing.
     */
    class ParsingErrorEvent(val message: String, override val placementName: String = "") : BusEvent()
}
