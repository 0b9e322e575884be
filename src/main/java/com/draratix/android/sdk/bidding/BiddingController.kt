package com.draratix.android.sdk.bidding

/**
 * Loads bid responses for placements and answers the session token for the next bid request.
 */
internal interface BiddingController {
    /**
     * The Boolean is the only outcome a caller gets; no error detail comes back.
     */
    fun loadBid(placementName: String, bidResponseData: String): Boolean

    fun getSessionToken(): String
}
