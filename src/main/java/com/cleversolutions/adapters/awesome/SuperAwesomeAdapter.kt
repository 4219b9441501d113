/*
 * Bridges the SuperAwesome SDK into the mediation framework. The adapter creates one banner agent
 * per banner request and one fullscreen agent per interstitial or rewarded placement. It registers
 * itself as the listener for all interstitial and video events. Those events arrive keyed by
 * placement ID, are posted through CASHandler, and go to whichever fullscreen agent was stored
 * under that ID. Banner agents listen to their own SABannerAd view instead. Agents load when
 * requested and play only after showAd.
 */
package com.cleversolutions.adapters.awesome

import android.util.Log
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import tv.superawesome.lib.sautils.SAUtils
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.SAVideoAd
import java.util.LinkedHashMap

class SuperAwesomeAdapter : MediationAdapter("SuperAwesome"), SAInterface {

    /**
     * Keyed by placement ID so onEvent can route SDK callbacks. A second agent for the same ID is
     * rejected, because one key holds only one agent.
     */
    private val interstitialAgents = LinkedHashMap<Int, SuperAwesomeFullscreenAgent>()
    /**
     * Does the same routing for rewarded placements. An ID present in both maps gets each event
     * delivered to both agents.
     */
    private val rewardedAgents = LinkedHashMap<Int, SuperAwesomeFullscreenAgent>()

    override val requiredVersion: String
        get() = "7.2.20"

    override val versionAndVerify: String
        get() {
            // Reads the version by reflection on the declared getVersion method, made accessible
            // first, and invoked statically with a null receiver.
            val method = SAVersion::class.java.getDeclaredMethod("getVersion")
            method.isAccessible = true
            return method.invoke(null) as String
        }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Demo mode uses fixed placement IDs for the phone, tablet and MPU sizes instead of
        // reading settings.
        if (info.isDemo())
            return SuperAwesomeBannerAgent(30471, 30475, 30472)
        // Missing keys default to 0, which requestAd later treats as an unsupported size.
        val data = info.readSettings()
        return SuperAwesomeBannerAgent(
                data.optInt("banner_Id", 0),
                data.optInt("banner_tablet", 0),
                data.optInt("banner_mpu", 0))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val isVideo: Boolean
        val placementId: Int
        // Demo mode forces a static interstitial in test mode. Otherwise the placement must be
        // positive or an Error is thrown, and an isInterVideo value above 0 selects the video SDK.
        if (info.isDemo()) {
            isVideo = false
            SAInterstitialAd.enableTestMode()
            placementId = 30473
        } else {
            val data = info.readSettings()
            placementId = data.optInt("inter_Id", 0)
            if (placementId < 1) throw Error("Empty ID")
            isVideo = data.optInt("isInterVideo", 0) > 0
        }
        if (interstitialAgents.containsKey(placementId)) {
            throw Error("Placement already exist")
        }
        val agent = SuperAwesomeFullscreenAgent(placementId, isVideo, false)
        interstitialAgents[placementId] = agent
        return agent
    }

    override fun initMain() {
        val context = contextService.application
        // Both listeners are attached before AwesomeAds.init, and both send every interstitial and
        // video event to onEvent below.
        SAInterstitialAd.setListener(this)
        SAVideoAd.setListener(this)
        AwesomeAds.init(context, settings.debugMode)
        SAVideoAd.enableSmallClickButton()
        SAVideoAd.enableCloseButton()
        onInitializeDelayed()
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (info.isDemo()) {
            SAVideoAd.enableTestMode()
        }
        // Unlike interstitials, no positive-ID check is made here; only duplicate placements are
        // rejected.
        val placementId = info.getInt("reward_Id", 30479, 0)
        if (rewardedAgents.containsKey(placementId)) {
            throw Error("Placement already exist")
        }
        // Rewarded placements always play through SAVideoAd as rewardable video.
        val agent = SuperAwesomeFullscreenAgent(placementId, true, true)
        rewardedAgents[placementId] = agent
        return agent
    }

    private class SuperAwesomeBannerAgent(
            private val bannerId: Int,
            private val tabletId: Int,
            private val mpuId: Int
    ) : MediationBannerAgent(), SAInterface {
        /**
         * Holds the current SABannerAd. It is replaced on each new load and cleared on dispose or
         * load failure.
         */
        private var banner: SABannerAd? = null
        /**
         * A random view ID between 1,000,000 and 1,500,000, set on every banner view this agent
         * creates.
         */
        private val requestId = SAUtils.randomNumberBetween(1_000_000, 1_500_000)
        /**
         * Set after a new load so the next showAd calls play exactly once. A ready banner reused
         * by requestAd does not set it.
         */
        private var pendingShow = false

        fun setView(ad: SABannerAd?) {
            banner = ad
        }

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        override fun getView(): SABannerAd? = banner

        override fun isAdReady(): Boolean {
            // With no view the comparison to true fails, so readiness is false.
            return super.isAdReady() && view?.hasAdAvailable() == true
        }

        override fun disposeAd() {
            super.disposeAd()
            // Destruction is deferred to the main thread, where onDestroyMainThread closes the
            // view. The reference is dropped so getView returns null.
            destroyMainThread(view)
            setView(null)
        }

        override fun onAdFailedToLoad(message: String?, retryInSeconds: Float) {
            // The failed view is released before the failure is reported, so a later requestAd
            // builds a fresh one.
            destroyMainThread(view)
            setView(null)
            super.onAdFailedToLoad(message, retryInSeconds)
        }

        override fun onDestroyMainThread(obj: Any) {
            super.onDestroyMainThread(obj)
            if (obj is SABannerAd) obj.close()
        }

        override fun onEvent(placementId: Int, event: SAEvent?) {
            // Only events for one of this agent's three placement IDs are handled; all others are
            // ignored.
            if (bannerId == placementId || placementId == tabletId || placementId == mpuId)
                when (event) {
                    SAEvent.adClicked -> onAdClicked()
                    SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> onAdLoaded()
                    SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                    SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                    SAEvent.adFailedToShow -> showFailed("Internal", 4000L)
                    else -> log("Unknown event: $event")
                }
        }

        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady()) onAdLoaded() else {
                // loadedSizeIndex picks the placement: 1 is tablet, 2 is MPU, and any other index
                // is the standard banner. For example, index 2 with mpuId 0 leads to
                // onAdWrongSize.
                val placementId = when (loadedSizeIndex) {
                    1 -> tabletId
                    2 -> mpuId
                    else -> bannerId
                }
                if (placementId < 1) onAdWrongSize() else {
                    // The view is built for the current activity, sized to loadedSize and made
                    // transparent before load. The SDK reports the outcome through onEvent above.
                    val banner = SABannerAd(findActivity())
                    banner.setId(requestId)
                    banner.setListener(this)
                    if (isDemo) banner.setTestMode(true)
                    banner.setColorTransparent()
                    banner.layoutParams = ViewGroup.LayoutParams(loadedSize.width, loadedSize.height)
                    banner.load(placementId)
                    setView(banner)
                    pendingShow = true
                    super.requestAd()
                }
            }
        }

        override fun showAd() {
            super.showAd()
            if (pendingShow) {
                pendingShow = false
                view!!.play(findActivity())
            }
        }
    }

    /**
     * Wraps one interstitial or rewarded placement. The video flag picks SAVideoAd over
     * SAInterstitialAd for availability, load and play. The rewardable flag turns on the
     * close-button warning and completion reporting.
     */
    private class SuperAwesomeFullscreenAgent(
            private val placementId: Int,
            private val video: Boolean,
            private val rewardable: Boolean
    ) : MediationAgent() {
        /**
         * True from showAd until a close or show failure. Shown, clicked, closed, ended and
         * show-failure events are ignored while it is false, so load-time events never trigger
         * display callbacks.
         */
        private var active = false

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        override fun isAdReady(): Boolean {
            return super.isAdReady() && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return if (video) SAVideoAd.hasAdAvailable(placementId)
            else SAInterstitialAd.hasAdAvailable(placementId)
        }

        override fun onRequestMainThread() {
            // An ad the SDK already holds is reported loaded at once, without issuing another
            // load.
            if (isAdReadyMainThread())
                onAdLoaded()
            else if (video)
                SAVideoAd.load(placementId, findActivity())
            else
                SAInterstitialAd.load(placementId, findActivity())
        }

        override fun requestAd() {
            requestMainThread()
        }

        override fun showAd() {
            active = true
            if (video) {
                SAVideoAd.setCloseButtonWarning(rewardable)
                SAVideoAd.play(placementId, findActivity())
            } else SAInterstitialAd.play(placementId, findActivity())
        }

        fun handleEvent(event: SAEvent?) {
            when (event) {
                SAEvent.adLoaded, SAEvent.adAlreadyLoaded ->
                    onAdLoaded()

                SAEvent.adEmpty ->
                    onAdFailedToLoad("No Fill")

                SAEvent.adFailedToLoad ->
                    onAdFailedToLoad("Load failed")

                SAEvent.adShown -> {
                    if (active) onAdShown()
                }
                SAEvent.adClicked -> {
                    if (active) onAdClicked()
                }
                SAEvent.adClosed ->
                    if (active) {
                        active = false
                        onAdClosed()
                    }
                SAEvent.adEnded -> {
                    // Completion is reported only for rewarded agents, on the end-of-playback
                    // event while the ad is shown.
                    if (active && rewardable) {
                        onAdCompleted()
                    }
                }
                SAEvent.adFailedToShow ->
                    if (active) {
                        active = false
                        Log.e("CAS", "Catched SuperAwesome", Error())
                        showFailed("Internal", -1L)
                    }
                else -> {
                }
            }
        }
    }

    /**
     * Receives events for every interstitial and video placement. The lookup is posted through
     * CASHandler and checks both maps, so an ID with no agent is dropped.
     */
    override fun onEvent(placementId: Int, event: SAEvent?) {
        CASHandler.post {
            interstitialAgents[placementId]?.handleEvent(event)
            rewardedAgents[placementId]?.handleEvent(event)
        }
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }
}
