// Stand-in for the mediation host SDK (not this project's code): the base class of a network adapter.
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import com.cleversolutions.basement.CASHandler

/** The host's context: the activity it hands to the adapters. */
class ContextService(val activity: Activity) {
    val application get() = activity.application
    val context: android.content.Context get() = activity
}

/** The host's settings. ccpaStatus: 0 unknown, 1 opted out of sale, 2 opted in; userConsent: 0 unknown, 1 accepted, 2 denied. */
class AdsSettings {
    var debugMode = false
    var ccpaStatus = 0
    var userConsent = 0
}

abstract class MediationAdapter(val network: String) {
    var appID = ""
    lateinit var contextService: ContextService
    val settings = AdsSettings()

    /** The init result for the host: "ok" or "failed: message"; null while pending. */
    var initResult: String? = null
        private set

    abstract val requiredVersion: String
    abstract val versionAndVerify: String

    open fun prepareSettings(info: MediationInfo) {}
    abstract fun initMain()
    abstract fun initBanner(info: MediationInfo): MediationBannerAgent
    abstract fun initInterstitial(info: MediationInfo): MediationAgent
    abstract fun initRewarded(info: MediationInfo): MediationAgent
    open fun onDebugModeChanged(enabled: Boolean) {}
    open fun onMuteAdSoundsChanged(muted: Boolean) {}

    fun onInitialized(success: Boolean, message: String) {
        initResult = if (success) "ok" else "failed: $message"
    }

    /** The network starts with no callback: success is reported after the current work. */
    fun onInitializeDelayed() {
        CASHandler.post { onInitialized(true, "") }
    }

    fun getMetaData(key: String): String? {
        val context = contextService.context
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    }

    fun getConstValue(className: String, field: String): String =
        Class.forName(className).getField(field).get(null).toString()

    fun warning(message: String) {
        Log.w("CAS", "$network: $message")
    }
}
