package com.draratix.android.sdk.network

/**
 * The outcome of a network call: the response body, or a failure.
 */
internal sealed class NetworkResult<out T> {
    class Success<out T>(val value: T) : NetworkResult<T>()

    /**
     * One shared object, so a failure carries no status code or cause.
     */
    object Failure : NetworkResult<Nothing>()
}
