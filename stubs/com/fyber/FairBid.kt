// Stand-in for the FairBid SDK (an ad network, not rebuilt): its start and settings.
package com.fyber

import android.app.Activity

class FairBid private constructor(val appId: String) {
    var autoRequesting = true
        private set
    var logs = false
        private set

    fun disableAutoRequesting() = apply { autoRequesting = false }

    fun enableLogs() = apply { logs = true }

    /**
     * Ignores the activity, unlike the real SDK's start.
     */
    fun start(activity: Activity) {
        started = this
    }

    object Settings {
        var muted = false
            private set

        fun setMuted(muted: Boolean) {
            this.muted = muted
        }
    }

    companion object {
        const val SDK_VERSION = "3.15.0"

        /** The started SDK; null until started. */
        var started: FairBid? = null

        fun hasStarted() = started != null

        fun configureForAppId(appId: String) = FairBid(appId)
    }
}
