// Stand-in for the Kidoz SDK (an ad network, not rebuilt): the banner view. A load answers ready,
// posted to the main looper.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner

import android.content.Context
import android.widget.FrameLayout
import com.kidoz.sdk.api.postMain
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener

enum class BANNER_POSITION { TOP_CENTER, BOTTOM_CENTER }

class KidozBannerView(context: Context) : FrameLayout(context) {
    private var listener: KidozBannerListener? = null
    var position: BANNER_POSITION? = null
        private set

    fun setBannerPosition(position: BANNER_POSITION) {
        this.position = position
    }

    fun setKidozBannerListener(listener: KidozBannerListener) {
        this.listener = listener
    }

    fun setLayoutWithoutShowing() {
        visibility = GONE
    }

    /**
     * Always ready here; the real banner can lack offers.
     */
    fun load() {
        postMain { listener?.onBannerReady() }
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    fun destroy() {
        listener = null
    }
}
