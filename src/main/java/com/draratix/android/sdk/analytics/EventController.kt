package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.network.NetworkClient
import com.draratix.android.sdk.network.NetworkResult
import org.json.JSONObject

/**
 * Sends analytics events: each is posted as JSON to its URL.
 */
internal class EventController(private val networkClient: NetworkClient) {

    /**
     * Posts the event's JSON text. Network errors come back as NetworkResult.Failure rather than
     * thrown.
     */
    suspend fun sendEvent(url: String, event: JSONObject): NetworkResult<String> =
        networkClient.post(url, event.toString())
}
