/*
 * Loads MoPub banners in one of three sizes, chosen from the requested height, each mapped to an
 * ad unit ID from the constructor. requestAd works out a size code, reuses a ready ad of the same
 * code, and otherwise records the code and size before asking for main-thread work.
 * onRequestMainThread destroys any old view and builds a new MoPubView with this listener, the
 * chosen unit, auto-refresh off, test mode in demo, and keywords, then loads it. Listener events
 * are passed on to the mediation base, and any load failure first destroys and clears the view.
 */
package com.cleversolutions.adapters.mopub

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubBannerAgent(
    private val bannerUnit: String,
    private val leaderUnit: String,
    private val mrecUnit: String
) : MediationBannerAgent(), MoPubView.BannerAdListener {

    override fun getVersionInfo(): String {
        return "5.17.0"
    }

    // region View Access
    private var bannerView: MoPubView? = null
    override fun getView(): View? = getBannerView()
    /**
     * Stays -1 until the first valid request; requestAd writes it and onRequestMainThread reads it
     * to pick the unit.
     */
    private var sizeCode = -1

    fun getBannerView(): MoPubView? = bannerView

    fun setBannerView(view: MoPubView?) {
        bannerView = view
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(getBannerView())
        setBannerView(null)
    }
    // endregion

    // region Mediation Runnable
    override fun requestAd() {
        val size = getSize()

        // Size codes: 1 - banner, 2 - leaderboard, 3 - medium rectangle
        val height = size.height
        // A height of 60 gives code 2 (leaderboard), 250 gives 3, and 251 gives -1, whose empty
        // unit leads to onAdWrongSize.
        val code = when {
            height <= 50 -> 1
            height <= 90 -> 2
            height <= 250 -> 3
            else -> -1
        }

        if (unitForSize(code).isEmpty()) {
            onAdWrongSize()
            return
        }

        // A ready ad of the same size code is reported again rather than reloaded.
        if (sizeCode == code && isAdReady()) {
            onAdLoaded()
            return
        }

        sizeCode = code
        setLoadedSize(size)
        requestMainThread()

        super.requestAd()
    }

    private fun unitForSize(code: Int): String {
        return when (code) {
            1 -> bannerUnit
            // A leaderboard request uses the banner unit when no leaderboard unit is set.
            2 -> leaderUnit.ifEmpty { bannerUnit }
            3 -> mrecUnit
            else -> ""
        }
    }

    override fun onRequestMainThread() {
        try {
            getBannerView()?.destroy()
        } catch (e: Throwable) {
            warning("On destroy error: $e")
        }

        val adUnitId = unitForSize(sizeCode)
        // Guards against a size code that has no unit, such as -1 before any valid request.
        if (adUnitId.isEmpty()) {
            onAdWrongSize()
            return
        }

        val bannerView = MoPubView(contextService.context)
        bannerView.setBannerAdListener(this)
        bannerView.adUnitId = adUnitId
        bannerView.autorefreshEnabled = false // Disable any auto-refresh operations

        if (isDemo()) {
            bannerView.setTesting(true)
        }

        // Without user data keywords, a fixed keyword string is sent with empty user data;
        // otherwise plain keywords are cleared and the user data is sent.
        val keywords = UserDataKeywords.get()
        if (keywords.isEmpty()) {
            bannerView.setKeywords("gmext")
            bannerView.setUserDataKeywords("")
        } else {
            bannerView.setKeywords("")
            bannerView.setUserDataKeywords(keywords)
        }

        setBannerView(bannerView)
        bannerView.loadAd()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MoPubView) target.destroy()
    }
    // endregion

    // region MoPub Listener
    override fun onBannerExpanded(view: MoPubView?) {
        // While the banner is expanded the refresh timer is paused; onBannerCollapsed resumes it.
        setRefreshTimerPause(true)
    }

    override fun onBannerCollapsed(view: MoPubView?) {
        setRefreshTimerPause(false)
    }

    override fun onBannerClicked(banner: MoPubView?) {
        onAdClicked()
    }

    override fun onBannerFailed(banner: MoPubView?, error: MoPubErrorCode?) {
        onAdFailedToLoad(error?.name)
    }

    override fun onBannerLoaded(banner: MoPubView) {
        val height = banner.adHeight
        val width = banner.adWidth
        // An ad larger than the requested size fails: with a loaded size of 320x50, a 728x90 ad is
        // rejected.
        if (loadedSize.height < height || loadedSize.width < width) {
            onAdFailedToLoad("Loaded invalid size ($width:$height)")
        } else {
            onAdLoaded()
        }
    }


    /**
     * Every failure path, including onBannerFailed and the size check, destroys and clears the
     * view before the base handles the failure.
     */
    override fun onAdFailedToLoad(error: String?, retryIn: Float) {
        destroyMainThread(getBannerView())
        setBannerView(null)
        super.onAdFailedToLoad(error, retryIn)
    }
    // endregion
}
