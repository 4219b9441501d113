// Stand-in for the MoPub SDK (an ad network, not rebuilt): its banner, interstitial and rewarded
// ads. Answers are posted to the main looper: a load fills, a show shows, rewards a rewarded ad and
// closes.
package com.mopub.mobileads

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

private fun postMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

enum class MoPubErrorCode { NO_FILL, NETWORK_TIMEOUT, UNSPECIFIED }

/** The keywords a request was sent with. */
open class MoPubRequest internal constructor() {
    var testing = false
        private set
    var keywords = ""
        private set
    var userDataKeywords = ""
        private set

    fun setTesting(testing: Boolean) {
        this.testing = testing
    }

    fun setKeywords(keywords: String) {
        this.keywords = keywords
    }

    fun setUserDataKeywords(keywords: String) {
        userDataKeywords = keywords
    }
}

/** A banner; its ads report no size (0x0) unless one is set before they load. */
class MoPubView(context: Context) : FrameLayout(context) {
    interface BannerAdListener {
        fun onBannerLoaded(banner: MoPubView)
        fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?)
        fun onBannerClicked(banner: MoPubView?)
        fun onBannerExpanded(banner: MoPubView?)
        fun onBannerCollapsed(banner: MoPubView?)
    }

    val request = MoPubRequest()
    private var listener: BannerAdListener? = null
    var adUnitId = ""
    var autorefreshEnabled = true
    var adWidth = 0
    var adHeight = 0
    var destroyed = false
        private set

    fun setBannerAdListener(listener: BannerAdListener) {
        this.listener = listener
    }

    fun setTesting(testing: Boolean) = request.setTesting(testing)

    fun setKeywords(keywords: String) = request.setKeywords(keywords)

    fun setUserDataKeywords(keywords: String) = request.setUserDataKeywords(keywords)

    /**
     * Every load answers onBannerLoaded, even with an empty adUnitId, whereas the MoPub SDK can
     * answer onBannerFailed, such as with NO_FILL.
     */
    fun loadAd() {
        postMain { listener?.onBannerLoaded(this) }
    }

    fun destroy() {
        destroyed = true
        listener = null
    }
}

class MoPubInterstitial(activity: Activity, val adUnitId: String) : MoPubRequest() {
    interface InterstitialAdListener {
        fun onInterstitialLoaded(interstitial: MoPubInterstitial?)
        fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?)
        fun onInterstitialShown(interstitial: MoPubInterstitial?)
        fun onInterstitialClicked(interstitial: MoPubInterstitial?)
        fun onInterstitialDismissed(interstitial: MoPubInterstitial?)
    }

    private var listener: InterstitialAdListener? = null
    var isReady = false
        private set

    fun setInterstitialAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    /**
     * Every load fills, whereas the MoPub SDK can answer onInterstitialFailed instead.
     */
    fun load() {
        postMain {
            isReady = true
            listener?.onInterstitialLoaded(this)
        }
    }

    fun show() {
        if (!isReady) return
        isReady = false
        postMain {
            listener?.onInterstitialShown(this)
            listener?.onInterstitialDismissed(this)
        }
    }

    fun destroy() {
        listener = null
    }
}

interface MoPubRewardedAdListener {
    fun onRewardedAdLoadSuccess(adUnitId: String)
    fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode)
    fun onRewardedAdStarted(adUnitId: String)
    fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode)
    fun onRewardedAdClicked(adUnitId: String)
    fun onRewardedAdClosed(adUnitId: String)
    /**
     * The MoPub SDK also passes a MoPubReward to onRewardedAdCompleted, while this stub passes
     * only the unit ids.
     */
    fun onRewardedAdCompleted(adUnitIds: Set<String>)
}

/** Rewarded units filled by a load, with the request parameters, until shown. */
object MoPubRewardedAds {
    private var listener: MoPubRewardedAdListener? = null
    val loaded = HashMap<String, MoPubRewardedAdManager.RequestParameters>()

    fun setRewardedAdListener(listener: MoPubRewardedAdListener) {
        this.listener = listener
    }

    /**
     * Every load fills, even before MoPub.initializeSdk, whereas the MoPub SDK can answer
     * onRewardedAdLoadFailure.
     */
    fun loadRewardedAd(adUnitId: String, parameters: MoPubRewardedAdManager.RequestParameters) {
        loaded[adUnitId] = parameters
        postMain { listener?.onRewardedAdLoadSuccess(adUnitId) }
    }

    fun hasRewardedAd(adUnitId: String) = adUnitId in loaded

    fun showRewardedAd(adUnitId: String) {
        if (loaded.remove(adUnitId) == null) return
        postMain {
            listener?.run {
                onRewardedAdStarted(adUnitId)
                onRewardedAdCompleted(setOf(adUnitId))
                onRewardedAdClosed(adUnitId)
            }
        }
    }
}

object MoPubRewardedAdManager {
    var activity: Activity? = null
        private set

    fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    class RequestParameters(val keywords: String, val userDataKeywords: String, val location: Location?)
}
