// Stand-in for the FairBid SDK (an ad network, not rebuilt): its logging switches and ad types.
package com.fyber.fairbid.internal

object Logger {
    var debug = false
        private set
    var automation = false
        private set

    fun setDebugLogging(enabled: Boolean) {
        debug = enabled
    }

    fun enableAutomationLogging() {
        automation = true
    }

    fun disableAutomationLogging() {
        automation = false
    }
}

class Constants {
    enum class AdType { BANNER, INTERSTITIAL, REWARDED }
}
