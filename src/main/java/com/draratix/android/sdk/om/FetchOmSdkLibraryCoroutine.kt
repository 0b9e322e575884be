package com.draratix.android.sdk.om

import android.content.Context
import com.draratix.android.sdk.network.NetworkResult
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext

/**
 * Reads the OM SDK JS client library from the device cache; if it is not present there,
 * fetches the JS client library and stores it in the cache
 */
internal class FetchOmSdkLibraryCoroutine(private val url: String, private val controller: DefaultOpenMeasurementController, private val context: Context) {

    suspend operator fun invoke(): String? {
        // Split the url to get the file name
        val urlSegments = url.split("/")
        // The last path segment becomes the cache file name, so a url ending in "/" yields an
        // empty name and two urls sharing a last segment share one cache file.
        val fileName = urlSegments[urlSegments.size-1]
        val file = withContext(controller.dispatcher) {
            OpenFileCoroutine(context, fileName)()
        }
        // A cached copy is returned without any check on its age or on the url it came from.
        if(file.exists()) {
            return file.readText()
        } else {
            val result = controller.networkClient.fetch(url)
            if (result is NetworkResult.Success) {
                val responseText = result.value
                withContext(controller.dispatcher) {
                    PutFileToDiskCoroutine(context, fileName, responseText)()
                }
                return responseText
            } else {
                // On failure nothing is written, so the next call retries the network.
                DraraTixLog.e("Error with network call to fetch OM SDK js library. $url")
            }
        }
        return null
    }
}
