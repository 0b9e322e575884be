package com.draratix.android.sdk.network

/**
 * The outcome of a network call: the response body, or why there is none.
 */
internal sealed class NetworkResult<out T> {
    class Success<out T>(val value: T) : NetworkResult<T>()

    class Failure(val reason: String) : NetworkResult<Nothing>()
}
