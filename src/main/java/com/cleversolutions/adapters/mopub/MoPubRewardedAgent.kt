/*
 * Loads and shows MoPub rewarded ads through the static MoPubRewardedAds calls, keyed by ad unit
 * ID, so the agent holds no ad object. Readiness is asked of MoPub for that unit. The reward
 * manager's activity is refreshed before both load and show.
 */
package com.cleversolutions.adapters.mopub

import android.app.Activity
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds

class MoPubRewardedAgent(val adUnitId: String) : MediationAgent() {

    override fun getVersionInfo(): String {
        return "5.17.0"
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && MoPubRewardedAds.hasRewardedAd(adUnitId)
    }

    private fun updateRewardActivity() {
        (context as? Activity)?.let {
            MoPubRewardedAdManager.updateActivity(it)
        }
    }

    // region Mediation Runnable
    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        updateRewardActivity()
        MoPubRewardedAds.showRewardedAd(adUnitId)
    }

    override fun onRequestMainThread() {
        updateRewardActivity()

        val location = CAS.getTargetingOptions().location
        val keywords = UserDataKeywords.get()

        // Location comes from CAS targeting, and keywords follow the same rule as the other MoPub
        // agents.
        val requestParameters = when {
            keywords.isEmpty() -> MoPubRewardedAdManager.RequestParameters("gmext", "", location)
            else -> MoPubRewardedAdManager.RequestParameters("", keywords, location)
        }
        MoPubRewardedAds.loadRewardedAd(adUnitId, requestParameters)
    }
    // endregion

}
