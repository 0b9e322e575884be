package com.draratix.android.sdk.om

import android.content.Context
import com.draratix.android.sdk.network.NetworkClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds the OM SDK JS client library, fetched from [omSdkUrl] and cached under
 * `cache/draratix_omsdk/`.
 */
internal class DefaultOpenMeasurementController(
    val context: Context,
    val omSdkUrl: String,
    val networkClient: NetworkClient,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Volatile because the dispatcher's thread writes it and other threads read it, such as one
     * that joined the Job. It is null until a run sets it.
     */
    @Volatile
    var omSdkJsLibrary: String? = null

    /**
     * Runs [InitializeCoroutine] on [dispatcher]; the library lands in [omSdkJsLibrary].
     */
    fun initialize(): Job = CoroutineScope(dispatcher).launch { InitializeCoroutine(this@DefaultOpenMeasurementController)() }
}
