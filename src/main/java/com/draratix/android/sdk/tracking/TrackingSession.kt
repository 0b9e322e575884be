package com.draratix.android.sdk.tracking

/**
 * Times a tracked page: its loading and the time on it, each in the foreground and background.
 */
internal interface TrackingSession {
    /**
     * value is kept apart from the constant's name, so renaming a constant does not change its
     * text.
     */
    enum class StopReason(val value: String) {
        LOADED("loaded"),
        CLOSED("closed")
    }

    fun startTracking(isVisible: Boolean)

    fun stopTracking(reason: StopReason)

    fun startOnPageRecording(isVisible: Boolean)

    fun stopOnPageRecording()

    fun onVisibilityChanged(isVisible: Boolean)

    fun sendTrackingEvent()
}
