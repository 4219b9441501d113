/*
 * Connects the Kidoz SDK to the mediation framework: it reads the app ID and token, starts the
 * SDK, and builds agents for banner, interstitial and rewarded ads. Every start goes through
 * initSdk with a listener. If the SDK is already initialised, that listener's onInitSuccess runs
 * at once; otherwise the listener is registered and initialize is called. The adapter uses the
 * same path for its own startup through run(), and each agent uses it on every request, so an
 * agent's onInitSuccess is what begins loading. Each agent keeps a requestPending flag so that it
 * reports a failed load only once per request.
 */
package com.cleversolutions.adapters.kidoz

import android.app.Activity
import androidx.annotation.MainThread
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.kidoz.sdk.api.KidozInterstitial
import com.kidoz.sdk.api.KidozInterstitial.AD_TYPE
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.interfaces.SDKEventListener
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial.IOnInterstitialEventListener
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial.IOnInterstitialRewardedEventListener
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.BANNER_POSITION
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView

/**
 * Implements Runnable so initMain can post the adapter itself to the main thread, and
 * SDKEventListener so SDK start results reach onInitialized.
 */
class KidozAdapter : MediationAdapter("Kidoz"), Runnable, SDKEventListener {

    override val versionAndVerify: String
        get() = KidozSDK.getSDKVersion()

    override val requiredVersion: String
        get() = "8.9.1"

    /**
     * Assigned in initMain and again in initSdk just before initialize; agents read it when they
     * build Kidoz banner and interstitial objects.
     */
    private lateinit var usedActivity: Activity

    private var token = ""

    override fun prepareSettings(info: MediationInfo) {
        // Values already set are kept, so settings are read only while either one is still empty;
        // a missing key becomes an empty string.
        if (appID.isEmpty() || token.isEmpty()) {
            if (info.isDemo()) {
                appID = "YOUR_KIDOZ_APP_ID"
                token = "YOUR_KIDOZ_TOKEN"
            } else {
                val data = info.readSettings()
                appID = data.optString("AppID", "")
                token = data.optString("Token", "")
            }
        }
    }

    override fun onDebugModeChanged(debug: Boolean) {
        KidozSDK.setLoggingEnabled(debug)
    }

    override fun initMain() {
        // An empty ID or token ends startup here with a failure, before any SDK call.
        if (appID.isEmpty() || token.isEmpty()) {
            onInitialized(false, "App ID or Token Not Found")
            return
        }
        usedActivity = contextService.activity
        onDebugModeChanged(settings.debugMode)
        // The adapter is passed as the Runnable, so run() later calls initSdk with the adapter as
        // listener.
        CASHandler.mainUnsafe(this)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return KidozBannerAgent()
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Interstitial and rewarded share one agent class; only the AD_TYPE passed here differs.
        return KidozInterstitialAgent(AD_TYPE.INTERSTITIAL)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return KidozInterstitialAgent(AD_TYPE.REWARDED_VIDEO)
    }

    override fun run() {
        initSdk(this)
    }

    @MainThread
    private fun initSdk(listener: SDKEventListener) {
        // Any Throwable, including one from initialize, is turned into onInitError with its
        // toString, so callers see every failure through the same callback.
        try {
            if (KidozSDK.isInitialised()) {
                listener.onInitSuccess()
            } else {
                usedActivity = contextService.activity
                // The listener of the latest caller, whether the adapter or an agent, is the one
                // registered before initialize.
                KidozSDK.setSDKListener(listener)
                KidozSDK.initialize(usedActivity, appID, token)
            }
        } catch (e: Throwable) {
            listener.onInitError(e.toString())
        }
    }

    // region Kidoz SDK EventListener
    override fun onInitError(message: String?) {
        // A null SDK message is reported as an empty string.
        onInitialized(false, message ?: "")
    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }
    // endregion

    // region Banner Agent

    private inner class KidozBannerAgent : MediationBannerAgent(),
        KidozBannerListener, SDKEventListener {

        override fun getVersionInfo(): String {
            return KidozSDK.getSDKVersion()
        }

        /**
         * Set by onRequestMainThread, and cleared by the first failure report, so later error
         * callbacks for the same request are ignored.
         */
        private var requestPending = false
        private var bannerView: KidozBannerView? = null

        // region Mediation Runnable
        override fun requestAd() {
            val size = getSize()
            // Anything smaller than 320x50 is rejected: a 300x250 request fails on width, while
            // 320x50 passes.
            if (size.width < 320 || size.height < 50) {
                onAdWrongSize()
            } else {
                setLoadedSize(size)
                super.requestAd()
                requestMainThread()
            }
        }

        override fun onRequestMainThread() {
            requestPending = true
            initSdk(this)
        }

        override fun hideAd() {
            super.hideAd()
            getView()?.hide()
        }

        override fun showAd() {
            super.showAd()
            // Needs a banner view created by loadBanner; with none, the !! throws
            // NullPointerException.
            getView()!!.show()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(getView())
            setBannerView(null)
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            // Only a KidozBannerView is destroyed; any other target goes only to the base handler.
            if (target is KidozBannerView) target.destroy()
        }

        override fun onRefreshed(): Float {
            // Dropping the current view makes the next loadBanner create a fresh banner instead of
            // reloading the old one.
            disposeAd()
            return super.onRefreshed()
        }
        // endregion

        override fun getView(): KidozBannerView? {
            return bannerView
        }

        fun setBannerView(banner: KidozBannerView?) {
            bannerView = banner
        }

        override fun onBannerViewAdded() {
            // ignore
        }

        // region Kidoz SDK EventListener
        override fun onInitError(message: String?) {
            if (requestPending) {
                requestPending = false
                // The view is destroyed and cleared before the failure is reported, so a later
                // request starts with a new banner.
                destroyMainThread(getView())
                setBannerView(null)
                onAdFailedToLoad(message)
            }
        }

        override fun onInitSuccess() {
            loadBanner()
        }

        private fun loadBanner() {
            val banner = getView()
            if (banner == null) {
                // On first load the banner is placed bottom-center, given this agent as listener
                // and laid out without being shown; it is stored before load() so callbacks can
                // find it.
                val kidozBanner = KidozSDK.getKidozBanner(usedActivity)
                kidozBanner.setBannerPosition(BANNER_POSITION.BOTTOM_CENTER)
                kidozBanner.setKidozBannerListener(this)
                kidozBanner.setLayoutWithoutShowing()
                setBannerView(kidozBanner)
                kidozBanner.load()
            } else {
                banner.load()
                // When the banner is reused, a load is reported at once if the base already counts
                // the ad as ready.
                if (isAdReady()) onAdLoaded()
            }
        }
        // endregion

        // region Kidoz Listener
        override fun onBannerReady() {
            onAdLoaded()
        }

        override fun onBannerNoOffers() {
            if (requestPending) {
                requestPending = false
                onAdFailedToLoad("No Fill")
            }
        }

        override fun onBannerClose() {
            // A closed banner is always reported as a failure with a retry delay of 0, whether or
            // not a request is pending.
            onAdFailedToLoad("Internal closed", 0f)
        }

        override fun onBannerError(message: String?) {
            if (requestPending) {
                requestPending = false
                onAdFailedToLoad(message)
            }
        }

        // endregion
    }

    // endregion

    // region Interstitial & Rewarded Agent

    private inner class KidozInterstitialAgent(
        private val adType: AD_TYPE
    ) : MediationAgent(), SDKEventListener, IOnInterstitialEventListener,
        IOnInterstitialRewardedEventListener {

        override fun getVersionInfo(): String {
            return KidozSDK.getSDKVersion()
        }

        /**
         * True between onRequestMainThread and the first failure report, so duplicate failure
         * callbacks are dropped.
         */
        private var requestPending = false
        private var interstitial: KidozInterstitial? = null

        // region Interstitial Listener
        override fun onReady() {
            onAdLoaded()
        }

        override fun onLoadFailed() {
            if (requestPending) {
                requestPending = false
                onAdFailedToLoad("Load Failed")
            }
        }

        override fun onNoOffers() {
            if (requestPending) {
                requestPending = false
                onAdFailedToLoad("No Fill")
            }
        }

        override fun onOpened() {
            onAdShown()
        }

        override fun onClosed() {
            onAdClosed()
        }

        // region Rewarded Listener
        override fun onRewardedStarted() {}

        override fun onRewardReceived() {
            onAdCompleted()
        }
        // endregion

        // endregion

        // region Kidoz SDK EventListener
        override fun onInitError(message: String?) {
            if (requestPending) {
                requestPending = false
                interstitial = null
                onAdFailedToLoad(message)
            }
        }

        override fun onInitSuccess() {
            // The first success creates the interstitial and loads it; later successes either
            // report the cached ad or load it again.
            val interstitial = interstitial
            if (interstitial == null) {
                KidozInterstitial(usedActivity, adType).apply {
                    setOnInterstitialEventListener(this@KidozInterstitialAgent)
                    // The reward listener is attached only for REWARDED_VIDEO, so plain
                    // interstitials never call onRewardReceived.
                    if (adType == AD_TYPE.REWARDED_VIDEO) {
                        setOnInterstitialRewardedEventListener(this@KidozInterstitialAgent)
                    }
                }.also {
                    // The instance is stored before loadAd so that isAdReady, showAd and later
                    // init successes all use it.
                    this.interstitial = it
                    it.loadAd()
                }
            } else if (interstitial.isLoaded) {
                onAdLoaded()
            } else {
                interstitial.loadAd()
            }
        }
        // endregion

        // region Mediation Agent
        override fun requestAd() {
            requestMainThread()
        }

        override fun onRequestMainThread() {
            requestPending = true
            initSdk(this)
        }

        override fun isAdReady(): Boolean {
            // All three checks must pass; a null interstitial gives null == true, which is false.
            return super.isAdReady() && CASHandler.isNetworkConnected() && interstitial?.isLoaded == true
        }

        override fun showAd() {
            // Needs an interstitial created by onInitSuccess; if it is null, the !! throws
            // NullPointerException.
            interstitial!!.show()
        }
        // endregion
    }

    // endregion

}
