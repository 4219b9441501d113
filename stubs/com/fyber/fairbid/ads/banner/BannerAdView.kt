// Stand-in for the FairBid SDK (an ad network, not rebuilt): its banner view. A load answers the
// listener's onLoad, then onShow with the impression data, posted to the main looper.
package com.fyber.fairbid.ads.banner

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.filled
import com.fyber.fairbid.ads.postMain
import com.fyber.fairbid.mediation.request.MediationRequest

interface BannerListener {
    fun onRequestStart(placement: String)
    fun onLoad(placement: String)
    fun onShow(placement: String, info: com.fyber.fairbid.ads.ImpressionData)
    fun onClick(placement: String)
    fun onError(placement: String, error: BannerError)
}

class BannerError(val failure: RequestFailure, val errorMessage: String)

class BannerOptions {
    var container: ViewGroup? = null
        private set

    fun placeInContainer(container: ViewGroup) = apply { this.container = container }

    val internalOptions get() = this
}

class BannerAdView(activity: Activity, val placementId: Int) : FrameLayout(activity) {
    private var listener: BannerListener? = Banner.listener
    var options: BannerOptions? = null
        private set

    fun setBannerListener(listener: BannerListener?) {
        this.listener = listener
    }

    fun setInternalBannerOptions(options: BannerOptions) {
        this.options = options
    }

    /** Loads the placement for the request. */
    fun a(placementId: Int, show: Boolean, request: MediationRequest) {
        val placement = placementId.toString()
        postMain {
            listener?.onLoad(placement)
            if (show) listener?.onShow(placement, filled())
        }
    }

    fun destroy() {
        listener = null
    }
}
