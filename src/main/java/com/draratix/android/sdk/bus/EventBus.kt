/*
 * Delivers events for each placement name. postUpdate builds a BusEvent from an identifier and
 * data using the factory, then emits it on that placement's shared flow, which getFlow creates on
 * first request. Parsing-error events are logged and never emitted. scriptResult runs the script
 * in the JS engine once, on first access, and reuses that string after.
 */
package com.draratix.android.sdk.bus

import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Generic event bus for different kinds of events
 */
internal class EventBus<T> (
    private val script: String,
    private val factoryMethod: (id: String, message: String) -> BusEvent,
    jsEngine: JsEngine,
    private val scope: CoroutineScope
) : CoroutineScope by scope {
    val scriptResult: String by lazy { jsEngine.evaluate(script) as String }
    private val flows = mutableMapOf<String, MutableSharedFlow<T>>()

    fun getFlow(placementName: String): SharedFlow<T> {
        // Later calls with the same name return the same flow. With default settings it has no
        // replay or buffer, so events emitted while nobody collects are lost.
        return flows[placementName] ?: MutableSharedFlow<T>().also { flows[placementName] = it }
    }

    fun postUpdate(placementName: String, identifier: String, data: String) {
        val flow = getFlow(placementName) as MutableSharedFlow<T>
        // Emitting runs in a launched coroutine, so the caller never suspends.
        launch {
            val event = factoryMethod(identifier, data)
            when (event) {
                is BusEvent.ParsingErrorEvent -> DraraTixLog.d("""
                Unknown parsing event:
                  identifier: $identifier
                  data:  $data
                  message:  ${event.message}
              """)
                else -> flow.emit(event as T)
            }
        }
    }
}
