package com.draratix.android.sdk.webtraffic

import android.os.SystemClock

/**
 * Times an activity over [SystemClock.elapsedRealtime]; the time of several runs adds up.
 */
internal class TimeRecorder {
    private var startedAt: Long? = null
    private var recordedMillis = 0L

    fun start() {
        // A start while running is ignored, keeping the first start time.
        if (startedAt == null) startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        // Folds the running time into the total. Started at 1000, stopped at 2500, started at
        // 3000, stopped at 3500: the total is 2000.
        recordedMillis = elapsedMillis()
        startedAt = null
    }

    fun elapsedMillis(): Long = recordedMillis + (startedAt?.let { SystemClock.elapsedRealtime() - it } ?: 0L)
}
