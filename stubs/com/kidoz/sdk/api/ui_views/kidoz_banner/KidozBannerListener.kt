// Stand-in for the Kidoz SDK (an ad network, not rebuilt): the banner listener.
package com.kidoz.sdk.api.ui_views.kidoz_banner

interface KidozBannerListener {
    fun onBannerViewAdded()
    fun onBannerReady()
    fun onBannerNoOffers()
    fun onBannerClose()
    fun onBannerError(message: String?)
}
