// Stand-in for the Kidoz SDK (an ad network, not rebuilt): the interstitial listeners.
package com.kidoz.sdk.api.ui_views.interstitial

open class BaseInterstitial {
    interface IOnInterstitialEventListener {
        fun onReady()
        fun onLoadFailed()
        fun onNoOffers()
        fun onOpened()
        fun onClosed()
    }

    interface IOnInterstitialRewardedEventListener {
        fun onRewardedStarted()
        fun onRewardReceived()
    }
}
