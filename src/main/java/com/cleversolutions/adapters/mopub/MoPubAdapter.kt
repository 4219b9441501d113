/*
 * Connects the MoPub SDK to the mediation host. It picks the SDK start key from the configured ad
 * unit ids, starts the SDK, and builds one agent per format from the same settings. Rewarded ads
 * report through a single listener set on MoPubRewardedAds, and initMain registers this adapter as
 * that listener. Each rewarded agent is stored under its ad unit id, and every callback is posted
 * to CASHandler and then passed to the agent stored for the id it names. An agent gets these
 * events only after initRewarded has stored it.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds

/**
 * Routes events from the static rewarded listener to the rewarded agent of each ad unit.
 */
class MoPubAdapter : MediationAdapter("MoPub"), MoPubRewardedAdListener {

    /**
     * Keyed by ad unit id. A later rewarded agent with the same id replaces the earlier one, so
     * only the latest receives events.
     */
    private val rewardedAgents = HashMap<String, MoPubRewardedAgent>()

    override val requiredVersion: String
        get() = "5.17.0"

    override val versionAndVerify: String
        get() = getConstValue("com.mopub.common.MoPub", "SDK_VERSION")

    override fun prepareSettings(info: MediationInfo) {
        // The SDK starts with any one of the configured ad units.
        val data = info.readSettings()
        // Takes the first non-empty id in banner, interstitial, rewarded order. With banner_Id
        // empty and inter_Id "i", appID is "i". With all three empty or missing, appID is "" and
        // is passed to the SDK as it is.
        appID = listOf("banner_Id", "inter_Id", "reward_Id")
            .map { data.optString(it, "") }
            .firstOrNull { it.isNotEmpty() } ?: ""
    }

    override fun initMain() {
        // Registered before the SDK starts, so rewarded callbacks for every unit come to this
        // adapter.
        MoPubRewardedAds.setRewardedAdListener(this)
        val configuration = SdkConfiguration.Builder(appID).build()
        // Init is reported only from this completion callback, and always as success, so this path
        // gives no failure result.
        MoPub.initializeSdk(contextService.context, configuration) {
            onInitialized(true, "")
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        val data = info.readSettings()
        // Each banner variant gets its own unit id, and a missing key becomes "".
        return MoPubBannerAgent(
            data.optString("banner_Id", ""),
            data.optString("banner_tablet", ""),
            data.optString("banner_mpu", "")
        )
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return MoPubInterstitialAgent(info.readSettings().optString("inter_Id", ""))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val agent = MoPubRewardedAgent(info.readSettings().optString("reward_Id", ""))
        // Stored so that postEvent can find the agent by the id that MoPub passes back.
        rewardedAgents[agent.adUnitId] = agent
        return agent
    }

    /**
     * The agent is looked up when the posted task runs, not when it is posted. Events for a unit
     * with no stored agent are dropped.
     */
    private fun postEvent(adUnitId: String, event: MoPubRewardedAgent.() -> Unit) {
        CASHandler.post { rewardedAgents[adUnitId]?.event() }
    }

    // region MoPub Rewarded Listener
    override fun onRewardedAdLoadSuccess(adUnitId: String) {
        postEvent(adUnitId) { onAdLoaded() }
    }

    override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        postEvent(adUnitId) { onAdFailedToLoad(errorCode.name) }
    }

    override fun onRewardedAdStarted(adUnitId: String) {
        postEvent(adUnitId) { onAdShown() }
    }

    override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
        // A show error is passed on with a delay of 0 ms.
        postEvent(adUnitId) { showFailed(errorCode.name, 0) }
    }

    override fun onRewardedAdClicked(adUnitId: String) {
        postEvent(adUnitId) { onAdClicked() }
    }

    override fun onRewardedAdClosed(adUnitId: String) {
        postEvent(adUnitId) { onAdClosed() }
    }

    override fun onRewardedAdCompleted(adUnitIds: Set<String>) {
        // One completion can name several units, and each stored agent is told separately.
        adUnitIds.forEach { postEvent(it) { onAdCompleted() } }
    }
    // endregion
}
