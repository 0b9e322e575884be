package com.draratix.android.sdk

import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.bidding.JsBiddingController
import com.draratix.android.sdk.bus.BusEvent
import com.draratix.android.sdk.bus.EventBus
import com.draratix.android.sdk.bus.FilteredEventCollector
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.network.NetworkClient
import com.draratix.android.sdk.om.DefaultOpenMeasurementController
import com.draratix.android.sdk.tracking.PageTrackingSession
import com.draratix.android.sdk.tracking.TrackingSession
import com.draratix.android.sdk.webtraffic.TimeRecorder
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * An event for one placement, as the SDK's bus carries them.
 */
internal class PlacementEvent(override val placementName: String, val kind: String) : BusEvent()

/**
 * Makes a [PlacementEvent] from the bus's identifier and JSON data, or a parsing error.
 */
internal fun placementEvent(identifier: String, data: String): BusEvent = try {
    /**
     * A missing "placement" key or malformed JSON throws here. The bus identifier becomes the
     * event's kind.
     */
    PlacementEvent(JSONObject(data).getString("placement"), identifier)
} catch (e: Exception) {
    BusEvent.ParsingErrorEvent("$e")
}

/**
 * Starts a loopback HTTP server that hands each request's path and body to [answer] and sends
 * back what it returns, or a 404 for null.
 */
internal fun loopbackServer(answer: (String, String) -> String?): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // Port 0 above lets the system pick a free port. This one context serves every path.
        createContext("/") { exchange ->
            val body = answer(exchange.requestURI.path, exchange.requestBody.bufferedReader().readText())
            // A length of -1 tells HttpServer that no body follows, as for the 404.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.length?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body.toByteArray()) }
        }
        start()
    }

/**
 * The ad SDK part at work, once each: bidding through the server's script, an event over the
 * bus, the OM SDK library fetched over loopback HTTP and then read from the cache, and a
 * page-tracking event posted to a loopback server.
 * Run it with: mvn test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() = runBlocking {
        val posted = CompletableDeferred<String>()
        val requests = mutableListOf<String>()
        val server = loopbackServer { path, body ->
            requests += path
            // Every path, the OM fetch included, gets the same script body. Only /track completes
            // posted.
            if (path == "/track") posted.complete(body)
            "var omidLibrary = true;"
        }
        // Reads back the port the system picked.
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            val engine = JsEngine()
            engine.evaluate(File("stubs/js/bidding.js").readText())
            val bidding = JsBiddingController(engine)
            println("SdkExample: loadBid -> ${bidding.loadBid("rewarded", """{"price": 1.5}""")}")
            println("SdkExample: session token -> ${bidding.getSessionToken()}")

            val bus = EventBus<PlacementEvent>("'bus ready'", ::placementEvent, engine, this)
            val collector = FilteredEventCollector(bus.getFlow("rewarded"), this)
            val received = CompletableDeferred<PlacementEvent>()
            collector.startCollecting({ received.complete(it) }, "rewarded")
            // Lets coroutines launched in this scope, the collector's included, start before the
            // update is posted.
            yield()
            bus.postUpdate("rewarded", "loaded", """{"placement": "rewarded"}""")
            println("SdkExample: collector received -> ${received.await().kind}")
            collector.stopCollecting()

            val context = RuntimeEnvironment.getApplication()
            val om = DefaultOpenMeasurementController(context, "$base/omsdk-v1.js", NetworkClient())
            om.initialize().join()
            // A second run, after the first has finished. The printed request list shows whether
            // it reached the server.
            om.initialize().join()
            println("SdkExample: OM SDK library -> ${om.omSdkJsLibrary}, server requests -> $requests")

            val session = PageTrackingSession("$base/track", TimeRecorder(), TimeRecorder(), TimeRecorder(),
                TimeRecorder(), EventController(NetworkClient()), this)
            session.startTracking(true)
            // Moves SystemClock.elapsedRealtime, which TimeRecorder reads: 1500 ms of visible
            // loading, then 4000 ms visible and 500 ms hidden on the page.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
            session.stopTracking(TrackingSession.StopReason.LOADED)
            session.startOnPageRecording(true)
            ShadowSystemClock.advanceBy(Duration.ofMillis(4000))
            session.onVisibilityChanged(false)
            ShadowSystemClock.advanceBy(Duration.ofMillis(500))
            session.stopOnPageRecording()
            session.sendTrackingEvent()
            println("SdkExample: tracking event posted -> ${posted.await()}")
        } finally {
            // In finally, so the server's thread stops even when a step throws.
            server.stop(0)
        }
    }
}
