// Stand-in for the MoPub SDK (an ad network, not rebuilt): its start. Initialisation answers
// the listener, posted to the main looper.
package com.mopub.common

import android.content.Context
import android.os.Handler
import android.os.Looper

object MoPub {
    const val SDK_VERSION = "5.17.0"

    var configuration: SdkConfiguration? = null
        private set

    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener) {
        Handler(Looper.getMainLooper()).post {
            this.configuration = configuration
            listener.onInitializationFinished()
        }
    }
}

class SdkConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = SdkConfiguration(adUnitId)
    }
}

fun interface SdkInitializationListener {
    fun onInitializationFinished()
}
