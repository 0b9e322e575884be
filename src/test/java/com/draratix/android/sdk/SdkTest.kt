/*
 * Exercises the SDK pieces under Robolectric: JS bidding against the stub script, the event bus
 * with a filtered collector, the OM controller against a loopback server and its cache folder, and
 * page tracking against the shadow clock. The helpers placementEvent and loopbackServer come from
 * the example in this package, and each server stops in finally.
 */
package com.draratix.android.sdk

import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.bidding.JsBiddingController
import com.draratix.android.sdk.bus.EventBus
import com.draratix.android.sdk.bus.FilteredEventCollector
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.network.NetworkClient
import com.draratix.android.sdk.om.DefaultOpenMeasurementController
import com.draratix.android.sdk.tracking.PageTrackingSession
import com.draratix.android.sdk.tracking.TrackingSession.StopReason
import com.draratix.android.sdk.webtraffic.TimeRecorder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SdkTest {

    /**
     * Five yields give coroutines launched in runBlocking's single-threaded scope several turns,
     * so collection and delivery finish before the next step.
     */
    private suspend fun settle() = repeat(5) { yield() }

    /**
     * Moves the shadow clock that SystemClock.elapsedRealtime reads, so TimeRecorder times come
     * out exact without sleeping.
     */
    private fun advance(millis: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(millis))

    @Test
    fun bidsLoadThroughTheScriptIntactAndMakeTheSessionToken() {
        val engine = JsEngine()
        engine.evaluate(File("stubs/js/bidding.js").readText())
        val bidding = JsBiddingController(engine)
        // An apostrophe in the name and a newline, backslash and escaped quotes in the data check
        // that both reach the script intact.
        assertTrue(bidding.loadBid("o'clock", "{\"note\":\n\"it's \\\\ \\\"quoted\\\"\"}"))
        assertFalse(bidding.loadBid("banner", "not a bid"))
        // The token keeps only the accepted bid, keyed by placement, with the newline gone after
        // reparsing.
        assertEquals("{\"o'clock\":{\"note\":\"it's \\\\ \\\"quoted\\\"\"}}", bidding.getSessionToken())
    }

    @Test
    fun collectorForwardsItsPlacementsEventsUntilStopped() = runBlocking {
        ShadowLog.clear()
        val bus = EventBus<PlacementEvent>("'bus'", ::placementEvent, JsEngine(), this)
        val collector = FilteredEventCollector(bus.getFlow("rewarded"), this)
        val received = mutableListOf<String>()
        collector.startCollecting({ received += it.placementName + ":" + it.kind }, "rewarded")
        settle()
        // Four posts: its own placement, a blank one meant for all, another placement, and data
        // the factory cannot parse.
        bus.postUpdate("rewarded", "mine", """{"placement": "rewarded"}""")
        bus.postUpdate("rewarded", "everyone", """{"placement": ""}""")
        bus.postUpdate("rewarded", "theirs", """{"placement": "banner"}""")
        bus.postUpdate("rewarded", "broken", "not json")
        settle()
        // The banner event is filtered out; the broken one emits nothing but is logged under the
        // SDK tag.
        assertEquals(listOf("rewarded:mine", ":everyone"), received)
        assertTrue(ShadowLog.getLogsForTag("DraraTix").any { "broken" in it.msg })

        collector.stopCollecting()
        bus.postUpdate("rewarded", "late", """{"placement": "rewarded"}""")
        settle()
        assertEquals(2, received.size)
    }

    @Test
    fun omSdkLibraryIsFetchedOnceCachedAndReplaced() = runBlocking {
        var available = false
        var requests = 0
        val server = loopbackServer { path, _ -> requests++; if (available) "library $path" else null }
        val context = RuntimeEnvironment.getApplication()
        val folder = File(context.cacheDir, "draratix_omsdk")
        // Each load builds a new controller, so a repeat success must come from the cache, not
        // from memory.
        fun load(name: String) = DefaultOpenMeasurementController(context,
            "http://127.0.0.1:${server.address.port}/v/$name", NetworkClient()).let {
            runBlocking { it.initialize().join() }
            it.omSdkJsLibrary
        }
        try {
            // The server answers 404 here, so the library stays null and no cache folder is made.
            assertNull(load("omsdk-v1.js"))
            assertFalse(folder.exists())
            available = true
            assertEquals("library /v/omsdk-v1.js", load("omsdk-v1.js"))
            assertEquals("library /v/omsdk-v1.js", load("omsdk-v1.js"))
            // Two requests: the failed one and the first success; the repeat load is served from
            // the cache.
            assertEquals(2, requests)
            assertEquals("library /v/omsdk-v1.js", File(folder, "omsdk-v1.js").readText())

            load("omsdk-v2.js")
            assertEquals(listOf("omsdk-v2.js"), folder.list()!!.toList())
        } finally {
            server.stop(0)
        }
    }

    private fun session(url: String, scope: CoroutineScope) = PageTrackingSession(url, TimeRecorder(), TimeRecorder(),
        TimeRecorder(), TimeRecorder(), EventController(NetworkClient()), scope)

    @Test
    fun pageTrackingTimesForegroundAndBackgroundAndSendsTheEvent() = runBlocking {
        val posted = CompletableDeferred<Pair<String, String>>()
        val server = loopbackServer { path, body -> posted.complete(path to body); "" }
        try {
            val session = session("http://127.0.0.1:${server.address.port}/track", this)
            session.startTracking(false)
            advance(1000)
            session.onVisibilityChanged(true)
            advance(2000)
            // Load time: 1000 ms hidden, then 2000 ms visible, gives background 1.0 and foreground
            // 2.0 seconds. The later LOADED stop changes nothing, so the reason stays closed.
            session.stopTracking(StopReason.CLOSED)
            session.stopTracking(StopReason.LOADED)
            session.startOnPageRecording(true)
            advance(3000)
            session.onVisibilityChanged(false)
            advance(500)
            session.onVisibilityChanged(true)
            advance(1000)
            // Time on page: 3000 + 1000 ms visible and 500 ms hidden give 4.0 and 0.5 seconds; the
            // 9000 ms after the stop are not counted.
            session.stopOnPageRecording()
            advance(9000)

            val expected = mapOf("reason" to "closed", "page_load_time" to mapOf("foreground" to 2.0, "background" to 1.0),
                "time_on_page" to mapOf("foreground" to 4.0, "background" to 0.5))
            assertEquals(expected, session.buildEventData())
            session.sendTrackingEvent()
            val (path, body) = posted.await()
            assertEquals("/track", path)
            assertEquals(JSONObject(session.buildEventData()).toString(), JSONObject(body).toString())
        } finally {
            server.stop(0)
        }
    }
}
