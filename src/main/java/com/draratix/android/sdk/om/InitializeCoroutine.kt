package com.draratix.android.sdk.om

import kotlinx.coroutines.withContext

/**
 * Fetches and stores the OM SDK JS Client Library and updates the current
 * instance of [DefaultOpenMeasurementController]
 */
internal class InitializeCoroutine(private val controller: DefaultOpenMeasurementController) {

    suspend operator fun invoke() {
        val context = controller.context
        val omSdkUrl = controller.omSdkUrl
        // Any result, including null when the fetch fails, replaces the previous library on the
        // controller.
        controller.omSdkJsLibrary = withContext(controller.dispatcher) {
            FetchOmSdkLibraryCoroutine(omSdkUrl, controller, context)()
        }
    }
}
