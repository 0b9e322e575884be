package com.draratix.android.sdk.bidding

import com.draratix.android.sdk.core.js.JsEngine

/**
 * Calls [BiddingController] equivalents that live in javascript
 */
internal class JsBiddingController(private val jsEngine: JsEngine): BiddingController {

    /**
     * Attempts to load the provided bid response data for the given placement name in the JS engine.
     */
    override fun loadBid(placementName: String, bidResponseData: String): Boolean {
        // Both values are escaped so a quote, backslash or line break in them cannot end the
        // single-quoted JS string early. The cast throws if the script returns anything but a
        // Boolean.
        return jsEngine.evaluate("HYPRBiddingController.loadBid('${placementName.escapeForJs()}', '${bidResponseData.escapeForJs()}');") as Boolean
    }

    /**
     * Returns the session token from the JS engine.
     */
    override fun getSessionToken(): String {
        // The cast throws if the script returns a non-String, including null.
        return jsEngine.evaluate("HYPRBiddingController.getSessionToken();") as String
    }

    /**
     * Escapes text for use inside a single-quoted JavaScript string.
     */
    private fun String.escapeForJs(): String =
        replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
}
