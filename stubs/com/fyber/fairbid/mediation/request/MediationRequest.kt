// Stand-in for the FairBid SDK (an ad network, not rebuilt): a banner's request.
package com.fyber.fairbid.mediation.request

import com.fyber.fairbid.internal.Constants

class MediationRequest(val adType: Constants.AdType, val placementId: Int) {
    var refreshInterval = -1
        private set
    var displayed = false
        private set

    fun setBannerRefreshInterval(seconds: Int) {
        refreshInterval = seconds
    }

    fun setAdDisplayed(displayed: Boolean) {
        this.displayed = displayed
    }
}
