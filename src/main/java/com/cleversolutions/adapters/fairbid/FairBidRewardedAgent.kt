/*
 * Adapts a FairBid rewarded placement to the mediation agent. requestAd registers the listener and
 * sends the request, and onAvailable logs the placement's impression data through
 * FairBidImpressionLogger. If that data is null, one retry is scheduled through CASHandler, and a
 * second miss reports a failed load. Show, click, hide and completion callbacks map to mediation
 * events.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.rewarded.RewardedListener

class FairBidRewardedAgent(
    private val placementId: String
) : MediationAgent(), RewardedListener, () -> Unit {

    override fun getVersionInfo(): String {
        return "3.15.0"
    }

    override fun requestAd() {
        Rewarded.setRewardedListener(this)
        Rewarded.request(placementId)
    }

    override fun onRequestStart(placement: String) {
        //Not need
    }

    override fun onAvailable(placement: String) {
        reportLoadedImpression(true)
    }

    override fun onUnavailable(placement: String) {
        onAdFailedToLoad("No Fill")
    }

    override fun showAd() {
        Rewarded.show(placementId, findActivity())
    }

    override fun onShow(placement: String, impressionData: ImpressionData) {
        onAdShown()
    }

    override fun onShowFailure(placement: String, impressionData: ImpressionData) {
        showFailed("Internal", 0)
    }

    override fun onCompletion(placement: String, completed: Boolean) {
        // The reward is reported only when the completed flag is true.
        if (completed) onAdCompleted()
    }

    override fun onClick(placement: String) {
        onAdClicked()
    }

    override fun onHide(placement: String) {
        onAdClosed()
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && Rewarded.isAvailable(placementId)
    }

    /**
     * Example: null on the first check and data on the retry logs the impression; null both times
     * ends in onAdFailedToLoad.
     */
    private fun reportLoadedImpression(allowRetry: Boolean) {
        val info = Rewarded.getImpressionData(placementId)
        if (info != null) {
            FairBidImpressionLogger.logImpression(this, info)
        } else if (allowRetry) {
            warning("Loaded but Impression Data is null")
            CASHandler.main(1000, this)
        } else {
            onAdFailedToLoad("Loaded but Impression Data is null")
        }
    }

    override fun invoke() {
        onImpressionRetry()
    }

    fun onImpressionRetry() {
        reportLoadedImpression(false)
    }
}
