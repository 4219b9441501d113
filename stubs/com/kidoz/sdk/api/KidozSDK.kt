// Stand-in for the Kidoz SDK (an ad network, not rebuilt): its start and interstitial. Answers are
// posted to the main looper: initialize answers success, a load answers ready, a show opens,
// rewards a rewarded video and closes.
package com.kidoz.sdk.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.kidoz.sdk.api.interfaces.SDKEventListener
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView

internal fun postMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

object KidozSDK {
    private var listener: SDKEventListener? = null
    private var initialised = false
    var logging = false
        private set

    fun getSDKVersion() = "8.9.1"

    fun setLoggingEnabled(enabled: Boolean) {
        logging = enabled
    }

    fun isInitialised() = initialised

    fun setSDKListener(listener: SDKEventListener) {
        this.listener = listener
    }

    /**
     * App id and token go unchecked and success always follows, whereas the Kidoz SDK can answer
     * onInitError.
     */
    fun initialize(activity: Activity, appId: String, token: String) {
        postMain {
            initialised = true
            listener?.onInitSuccess()
        }
    }

    fun getKidozBanner(activity: Activity) = KidozBannerView(activity)
}

class KidozInterstitial(activity: Activity, private val adType: AD_TYPE) : BaseInterstitial() {
    enum class AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

    private var listener: IOnInterstitialEventListener? = null
    private var rewardedListener: IOnInterstitialRewardedEventListener? = null
    var isLoaded = false
        private set

    fun setOnInterstitialEventListener(listener: IOnInterstitialEventListener) {
        this.listener = listener
    }

    fun setOnInterstitialRewardedEventListener(listener: IOnInterstitialRewardedEventListener) {
        rewardedListener = listener
    }

    /**
     * Every load answers onReady, never onLoadFailed or onNoOffers as the Kidoz SDK can.
     */
    fun loadAd() {
        postMain {
            isLoaded = true
            listener?.onReady()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        postMain {
            listener?.onOpened()
            if (adType == AD_TYPE.REWARDED_VIDEO) rewardedListener?.onRewardReceived()
            listener?.onClosed()
        }
    }
}
