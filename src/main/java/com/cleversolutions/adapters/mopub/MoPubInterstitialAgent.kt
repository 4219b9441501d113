/*
 * Loads and shows a MoPub interstitial for one ad unit. Each request on the main thread destroys
 * the previous instance and builds a new one with the activity from findActivity. It then applies
 * test mode and keywords, stores the instance and loads it. isAdCached and isAdReady add checks on
 * the stored instance to the base result, and listener callbacks map one-to-one onto mediation
 * events.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class MoPubInterstitialAgent(
    private val adUnitId: String
) : MediationAgent(), MoPubInterstitial.InterstitialAdListener {

    override fun getVersionInfo(): String {
        return "5.17.0"
    }

    // region Interstitial Access
    private var interstitial: MoPubInterstitial? = null

    override fun isAdCached(): Boolean {
        // Counts as cached only while an instance exists; disposeAd clears it.
        return super.isAdCached() && interstitial != null
    }

    override fun isAdReady(): Boolean {
        // A null instance or one MoPub does not mark ready gives false.
        return super.isAdReady() && interstitial?.isReady == true
    }

    override fun disposeAd() {
        super.disposeAd()
        // Destruction of the instance goes through onDestroyMainThread below.
        destroyMainThread(interstitial)
        interstitial = null
    }
    // endregion

    // region Mediation Runnable
    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        // Needs a loaded instance; if there is none, the !! throws NullPointerException.
        interstitial!!.show()
    }

    override fun onRequestMainThread() {
        try {
            // A failure to destroy is logged as a warning, so the new request still goes ahead.
            interstitial?.destroy()
        } catch (e: Throwable) {
            warning("Destroy view error: $e")
        }

        val interstitial = MoPubInterstitial(findActivity(), adUnitId)
        interstitial.setInterstitialAdListener(this)

        if (isDemo()) {
            interstitial.setTesting(true)
        }

        val keywords = UserDataKeywords.get()
        // Same keyword rule as the banner: a fixed keyword string when no user data exists,
        // otherwise only user data keywords.
        if (keywords.isEmpty()) {
            interstitial.setKeywords("gmext")
            interstitial.setUserDataKeywords("")
        } else {
            interstitial.setKeywords("")
            interstitial.setUserDataKeywords(keywords)
        }

        this.interstitial = interstitial
        interstitial.load()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MoPubInterstitial) target.destroy()
    }
    // endregion

    // region MoPub Listener
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        onAdLoaded()
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, error: MoPubErrorCode?) {
        onAdFailedToLoad(error?.name)
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        onAdShown()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        onAdClicked()
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        onAdClosed()
    }
    // endregion
}
