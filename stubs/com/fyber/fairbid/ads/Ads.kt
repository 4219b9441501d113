// Stand-in for the FairBid SDK (an ad network, not rebuilt): its ads. Answers are posted to the main looper:
// a request fills the placement with its impression data, a show shows, completes a rewarded ad and hides.
package com.fyber.fairbid.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener

internal fun postMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

class ImpressionData(
    val netPayout: Double,
    val currency: String,
    val priceAccuracy: PriceAccuracy,
    val demandSource: String
) {
    enum class PriceAccuracy { UNDISCLOSED, PREDICTED, PROGRAMMATIC }
}

enum class RequestFailure { UNKNOWN, NO_FILL, NETWORK_ERROR }

/** The network's fill: a programmatic price in USD. */
internal fun filled() = ImpressionData(0.002, "USD", ImpressionData.PriceAccuracy.PROGRAMMATIC, "FairBid")

object Banner {
    internal var listener: BannerListener? = null

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }
}

/** Placements filled by a request, each with its impression data, until shown. */
sealed class FullscreenAds {
    private val filled = HashMap<String, ImpressionData>()

    /**
     * Always fills here and never answers onUnavailable, unlike the real SDK, which can fail to
     * fill.
     */
    fun request(placement: String) {
        filled[placement] = filled()
        postMain { onFilled(placement) }
    }

    fun isAvailable(placement: String) = placement in filled

    fun getImpressionData(placement: String) = filled[placement]

    /**
     * Ignores the activity, unlike the real show.
     */
    fun show(placement: String, activity: Activity) {
        val data = filled.remove(placement) ?: return
        postMain { onShown(placement, data) }
    }

    internal abstract fun onFilled(placement: String)

    internal abstract fun onShown(placement: String, data: ImpressionData)
}

object Interstitial : FullscreenAds() {
    private var listener: InterstitialListener? = null

    fun setInterstitialListener(listener: InterstitialListener) {
        this.listener = listener
    }

    override fun onFilled(placement: String) {
        listener?.run { onRequestStart(placement); onAvailable(placement) }
    }

    override fun onShown(placement: String, data: ImpressionData) {
        listener?.run { onShow(placement, data); onHide(placement) }
    }
}

object Rewarded : FullscreenAds() {
    private var listener: RewardedListener? = null

    fun setRewardedListener(listener: RewardedListener) {
        this.listener = listener
    }

    override fun onFilled(placement: String) {
        listener?.run { onRequestStart(placement); onAvailable(placement) }
    }

    override fun onShown(placement: String, data: ImpressionData) {
        listener?.run { onShow(placement, data); onCompletion(placement, true); onHide(placement) }
    }
}
