// Stand-in for the ad server's bidding script, which the SDK's start loads into its JsEngine.
// HYPRBiddingController keeps each placement's bid whose data parses as JSON; the session token
// is made from the bids kept.
var HYPRBiddingController = (function () {
    var bids = {};
    return {
        loadBid: function (placementName, bidResponseData) {
            try {
                bids[placementName] = JSON.parse(bidResponseData);
                return true;
            } catch (e) {
                return false;
            }
        },
        getSessionToken: function () {
            return JSON.stringify(bids);
        }
    };
})();
