/*
 * Adapts a FairBid banner to the mediation banner agent. requestAd turns down medium rectangles
 * and reuses a ready ad. Otherwise it saves the size and calls requestMainThread, and
 * onRequestMainThread builds a fresh, hidden BannerAdView inside a reusable FrameLayout container.
 * Load success is not reported from onLoad, and onShow passes the impression data to
 * FairBidImpressionLogger. showAd, hideAd and disposeAd keep the request's displayed flag and the
 * view's visibility in step.
 */
package com.cleversolutions.adapters.fairbid

import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerAdView
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

class FairBidBannerAgent(private val adId: Int) : MediationBannerAgent(), BannerListener {

    /**
     * Reused across requests and returned by getView; it stays null until the first main-thread
     * request creates it.
     */
    var container: FrameLayout? = null
    /**
     * Null after a non-UNKNOWN error or disposeAd, which makes isAdCached return false.
     */
    private var adView: BannerAdView? = null
    private var request: MediationRequest? = null

    init {
        // The listener is set once, at construction, on the static Banner entry point, not on each
        // request.
        Banner.setBannerListener(this)
    }

    override fun getVersionInfo(): String {
        return "3.15.0"
    }

    override fun onRequestStart(placement: String) {
        // No needed
    }

    override fun onRequestMainThread() {
        val activity = findActivity()
        val context = contextService.context
        val density = context.resources.displayMetrics.density
        // Old children are removed so only the new banner sits in the container.
        val root = container?.also {
            it.removeAllViews()
        } ?: FrameLayout(context).also { container = it }
        val size = loadedSize

        // Destroy previous view
        try {
            // The old view's listener is detached before it is destroyed; a throw here is only
            // logged, and the new view is still built.
            adView?.setBannerListener(null)
            adView?.destroy()
        } catch (e: Throwable) {
            warning("On destroy last $e")
        }

        val bannerView = BannerAdView(activity, adId)
        bannerView.visibility = View.GONE
        bannerView.setInternalBannerOptions(
            BannerOptions().placeInContainer(root).internalOptions
        )
        // Sizes are converted from dp to pixels: 320 by 50 at density 2.0 gives 640 by 100.
        val layoutParams = FrameLayout.LayoutParams(
            (size.width * density).toInt(),
            (size.height * density).toInt()
        )
        root.layoutParams = layoutParams
        root.addView(
            bannerView,
            FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)
        )
        val request = MediationRequest(Constants.AdType.BANNER, adId)
        request.setBannerRefreshInterval(0)
        bannerView.a(adId, true, request)
        request.setBannerRefreshInterval(0)
        adView = bannerView
        this.request = request
    }

    override fun onLoad(placement: String) {
        // Report loaded on Show callback
        log("On Ad loaded. Wait of On Show callback")
    }

    override fun onShow(placement: String, info: ImpressionData) {
        FairBidImpressionLogger.logImpression(this, info)
    }

    override fun onClick(placement: String) {
        onAdClicked()
    }

    override fun onError(placement: String, error: BannerError) {
        // UNKNOWN failures are only logged, so the view is kept and no failed load is reported.
        if (error.failure == RequestFailure.UNKNOWN) {
            warning(error.errorMessage)
        } else {
            destroyMainThread(adView)
            adView = null
            onAdFailedToLoad(error.errorMessage)
        }
    }

    override fun requestAd() {
        if (size == AdSize.MEDIUM_RECTANGLE) {
            onAdWrongSize()
            return
        }
        if (isAdReady()) {
            onAdLoaded()
            return
        }
        findActivity()
        // Saved here so onRequestMainThread sizes the view for this request.
        loadedSize = size
        requestMainThread()
        super.requestAd()
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && adView != null
    }

    override fun getView(): View? {
        return container
    }

    /**
     * Receives the BannerAdView passed by onError and disposeAd; other targets get only the base
     * handling.
     */
    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is BannerAdView) {
            target.setBannerListener(null)
            target.destroy()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        request = null
        destroyMainThread(adView)
        adView = null
    }

    override fun hideAd() {
        request?.setAdDisplayed(false)
        adView?.visibility = View.INVISIBLE
        super.hideAd()
    }

    override fun showAd() {
        super.showAd()
        request?.setAdDisplayed(true)
        adView?.visibility = View.VISIBLE
    }
}
