/*
 * Connects the FairBid SDK to the mediation framework. prepareSettings fills the app ID from
 * mediation info. initMain then applies privacy settings and starts the SDK. Privacy values come
 * from manifest metadata when present and from CAS settings otherwise. Starting happens in run,
 * which is scheduled on the main thread unless FairBid has already started, and user targeting is
 * copied into UserInfo after the start.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.fyber.FairBid
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.Gender
import com.fyber.fairbid.user.UserInfo
import java.util.Calendar

class FairBidAdapter : MediationAdapter("FairBid"), Runnable, CachedAd {

    /**
     * Sets Facebook data-processing options by reflection; any failure, such as the class being
     * absent, is ignored.
     */
    private fun setFacebookCcpa(enabled: Boolean) {
        try {
            val method = Class.forName("com.facebook.ads.internal.settings.AdInternalSettings")
                    .getMethod("setDataProcessingOptions")
            if (enabled)
                method.invoke(null, arrayOf("LDU"), 0, 0)
            else
                method.invoke(null, arrayOf<String>(), null, null)
        } catch (ignored: Throwable) {
        }
    }

    override val requiredVersion: String
        get() = "3.15.0"

    override val versionAndVerify: String
        get() = getConstValue("com.fyber.FairBid", "SDK_VERSION")

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return FairBidBannerAgent(info.getInt("banner_Id", 349_779, null))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return FairBidInterstitialAgent(
            info.getInt("inter_Id", 349_780, null).toString()
        )
    }

    override fun initMain() {
        // appID must already be filled, for example by prepareSettings; otherwise initialization
        // fails at once.
        if (appID.isEmpty()) {
            onInitialized(false, "AppId is Empty")
            return
        }

        val activity = contextService.activity
        // Metadata takes precedence, and any value but "0" enables the option. Without metadata,
        // ccpaStatus 0 changes nothing, 2 disables and any other value enables.
        getMetaData("FB_ccpa")?.let {
            setFacebookCcpa(it != "0")
        } ?: settings.ccpaStatus.let {
            if (it != 0) setFacebookCcpa(it != 2)
        }

        getMetaData("F_ccpa")?.let {
            // Sends one of two fixed privacy strings, chosen by the same metadata-or-ccpaStatus
            // rule as above.
            UserInfo.setIabUsPrivacyString(if (it != "0") "1NYN" else "1NNN", activity)
        } ?: settings.ccpaStatus.let {
            if (it != 0) UserInfo.setIabUsPrivacyString(if (it != 2) "1NYN" else "1NNN", activity)
        }

        getMetaData("F_gdpr")?.let {
            // Consent is granted only for metadata "1". Without metadata, userConsent 0 changes
            // nothing, 1 grants consent and any other value denies it.
            UserInfo.setGdprConsent(it == "1", activity)
        } ?: settings.userConsent.let {
            if (it != 0) UserInfo.setGdprConsent(it == 1, activity)
        }

        // An SDK that is already running reports success immediately; otherwise run is scheduled
        // on the main thread.
        if (FairBid.hasStarted())
            onInitialized(true, "")
        else
            CASHandler.mainUnsafe(this)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return FairBidRewardedAgent(info.getInt("reward_Id", 349_783, null).toString())
    }

    override fun isAvailable(): Boolean {
        return false
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        Logger.setDebugLogging(enabled)
        if (enabled) Logger.enableAutomationLogging() else Logger.disableAutomationLogging()
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        FairBid.Settings.setMuted(muted)
    }

    override fun prepareSettings(info: MediationInfo) {
        if (appID.isEmpty()) {
            // Only a positive ID fills appID; any other value leaves it empty, so initMain then
            // fails.
            val id = info.getInt("appId", 120_554, 0)
            if (id > 0) appID = id.toString()
        }
    }

    override fun run() {
        try {
            // Auto requesting is turned off, and logs are enabled only in debug mode, before start
            // is called with the current activity.
            val start = FairBid.configureForAppId(appID).disableAutoRequesting()
            if (settings.debugMode) start.enableLogs()
            start.start(contextService.activity)
            // Pass user targeting from CAS
            try {
                // Targeting failures are only logged as a warning; initialization still reports
                // success.
                val info = CAS.getTargetingOptions()
                // Gender 1 maps to male and 2 to female; other values set nothing.
                if (info.gender == 1)
                    UserInfo.setGender(Gender.MALE)
                else if (info.gender == 2)
                    UserInfo.setGender(Gender.FEMALE)
                if (info.location != null)
                    UserInfo.setLocation(info.location)
                if (info.age > 0) {
                    // The birth date is the current date moved back by age years, so age 25 in
                    // year Y gives year Y minus 25, with month and day-of-month cleared.
                    val date = Calendar.getInstance()
                    date.add(Calendar.YEAR, -info.age)
                    date.clear(Calendar.MONTH)
                    date.clear(Calendar.DAY_OF_MONTH)
                    UserInfo.setBirthDate(date.time)
                }
            } catch (error: Throwable) {
                warning("Set User info failed: $error")
            }
            onInitialized(true, "")
        } catch (error: Throwable) {
            // Any failure while configuring or starting reports initialization as failed, with the
            // error text.
            onInitialized(false, error.toString())
        }
    }

    override fun show(request: MediationRequest?): AdDisplay {
        throw NotImplementedError()
    }
}
