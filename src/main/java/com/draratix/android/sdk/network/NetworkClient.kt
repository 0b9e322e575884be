/*
 * Sends GET and POST requests on the IO dispatcher and turns each one into a NetworkResult. fetch
 * sends no body and post sends a JSON body, and both go through one request path. That path
 * applies the timeouts, reads a 2xx body as text, and maps any other status or an IOException to
 * Failure.
 */
package com.draratix.android.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP over HttpURLConnection: a 2xx response's body is a [NetworkResult.Success], anything else a
 * [NetworkResult.Failure].
 */
internal class NetworkClient {

    suspend fun fetch(url: String): NetworkResult<String> = request(url, null)

    suspend fun post(url: String, body: String): NetworkResult<String> = request(url, body)

    private suspend fun request(url: String, body: String?): NetworkResult<String> = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                // A null body leaves the connection's default method, so fetch issues a GET.
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // For example, 201 gives Success with its body, while 404 gives Failure without
                // the body ever being read.
                if (connection.responseCode in 200..299) {
                    NetworkResult.Success(connection.inputStream.bufferedReader().use { it.readText() })
                } else {
                    NetworkResult.Failure
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            NetworkResult.Failure
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 10_000
    }
}
