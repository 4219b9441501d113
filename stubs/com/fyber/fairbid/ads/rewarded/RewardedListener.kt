// Stand-in for the FairBid SDK (an ad network, not rebuilt): the rewarded listener.
package com.fyber.fairbid.ads.rewarded

import com.fyber.fairbid.ads.ImpressionData

interface RewardedListener {
    fun onRequestStart(placement: String)
    fun onAvailable(placement: String)
    fun onUnavailable(placement: String)
    fun onShow(placement: String, impressionData: ImpressionData)
    fun onShowFailure(placement: String, impressionData: ImpressionData)
    fun onCompletion(placement: String, completed: Boolean)
    fun onClick(placement: String)
    fun onHide(placement: String)
}
