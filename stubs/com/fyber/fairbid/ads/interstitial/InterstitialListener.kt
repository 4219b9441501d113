// Stand-in for the FairBid SDK (an ad network, not rebuilt): the interstitial listener.
package com.fyber.fairbid.ads.interstitial

import com.fyber.fairbid.ads.ImpressionData

interface InterstitialListener {
    fun onRequestStart(placement: String)
    fun onAvailable(placement: String)
    fun onUnavailable(placement: String)
    fun onShow(placement: String, impressionData: ImpressionData)
    fun onShowFailure(placement: String, impressionData: ImpressionData)
    fun onClick(placement: String)
    fun onHide(placement: String)
}
