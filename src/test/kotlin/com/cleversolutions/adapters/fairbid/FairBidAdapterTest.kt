/*
 * Tests the FairBid adapter through Host. The default settings hold appId 4321 and units 7, 8 and
 * 9, one per format. The SDK's started instance and the privacy fields of UserInfo are cleared
 * before each test, so every start is seen fresh. The tests check how host settings and manifest
 * meta-data map onto FairBid user info, how debug and mute reach the SDK, how agents report a
 * price ahead of loaded, and how impression data becomes that price.
 */
package com.cleversolutions.adapters.fairbid

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.adapters.Host
import com.cleversolutions.adapters.idle
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.fyber.FairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.ImpressionData.PriceAccuracy
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerAdView
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.user.Gender
import com.fyber.fairbid.user.UserInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FairBidAdapterTest {
    /**
     * fields is spliced in ahead of "settings", so it must be empty or end with a comma.
     */
    private fun host(fields: String, settings: String = """{"appId": 4321, "banner_Id": 7, "inter_Id": 8, "reward_Id": 9}""") =
        Host(JSONObject("""{"adapter": "${FairBidAdapter::class.java.name}", $fields "settings": $settings}"""))

    private fun started(fields: String = "") = host(fields).also { assertEquals("ok", it.start()) }

    @Before
    fun notStarted() {
        // These are static and would carry over between tests if they were not cleared here.
        FairBid.started = null
        UserInfo.iabUsPrivacyString = null
        UserInfo.gdprConsent = null
    }

    @Test
    fun initStartsForTheAppIdWithPrivacyAndTargeting() {
        started(""""debugMode": true, "ccpaStatus": 1, "userConsent": 2, "targeting": {"gender": 2, "age": 30},""")
        val sdk = FairBid.started!!
        // The app id reaches the SDK as the string "4321", although the JSON holds a number. Auto
        // requesting is off, and logging follows debugMode.
        assertEquals(listOf("4321", false, true), listOf(sdk.appId, sdk.autoRequesting, sdk.logs))
        // ccpaStatus 1 gives the privacy string 1NYN, userConsent 2 gives gdprConsent false, and
        // gender 2 maps to FEMALE.
        assertEquals(listOf("1NYN", false, Gender.FEMALE), listOf(UserInfo.iabUsPrivacyString, UserInfo.gdprConsent, UserInfo.gender))
        // Age 30 becomes a birth date 30 years before the current year, and only the year is
        // compared.
        val year = Calendar.getInstance().apply { time = UserInfo.birthDate }.get(Calendar.YEAR)
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, year)
        started()
        assertSame("an SDK already started is not started again", sdk, FairBid.started)
    }

    @Test
    fun manifestPrivacyWinsOverHostAndUnknownIsSkipped() {
        // Status 0, unknown, for both leaves the UserInfo fields null rather than writing a value.
        started(""""ccpaStatus": 0, "userConsent": 0,""")
        assertEquals(listOf(null, null), listOf(UserInfo.iabUsPrivacyString, UserInfo.gdprConsent))
        val context = RuntimeEnvironment.getApplication()
        // F_ccpa and F_gdpr are set after the first start, so the second start reads them. They
        // override the host values 1 and 2, which gives 1NNN and consent true.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("F_ccpa", "0"); putString("F_gdpr", "1") }
        started(""""ccpaStatus": 1, "userConsent": 2,""")
        assertEquals(listOf("1NNN", true), listOf(UserInfo.iabUsPrivacyString, UserInfo.gdprConsent))
    }

    @Test
    fun initFailsWithoutAppId() {
        // appId 0 counts as empty, so start returns the failure text instead of ok.
        assertEquals("failed: AppId is Empty", host("", """{"appId": 0}""").start())
    }

    @Test
    fun debugAndMuteChangesReachTheSdk() {
        val adapter = started().adapter
        adapter.onDebugModeChanged(true)
        adapter.onMuteAdSoundsChanged(true)
        // Debug mode sets both Logger flags, and turning it off clears both. Mute only changes
        // FairBid.Settings.
        assertEquals(listOf(true, true, true), listOf(Logger.debug, Logger.automation, FairBid.Settings.muted))
        adapter.onDebugModeChanged(false)
        assertEquals(listOf(false, false), listOf(Logger.debug, Logger.automation))
    }

    @Test
    fun bannerLoadsWithItsPriceInOneContainerAndShowsAndHides() {
        val agent = started().agent("banner") as MediationBannerAgent
        agent.requestAd()
        idle()
        // The price is recorded before loaded.
        assertEquals(listOf("price 2.0", "loaded"), agent.events)
        val container = agent.view as FrameLayout
        val banner = container.getChildAt(0) as BannerAdView
        val density = container.resources.displayMetrics.density
        // The container is 50 dp tall, converted to pixels with the display density. The banner
        // inside stays GONE until it is shown.
        assertEquals((50 * density).toInt(), container.layoutParams.height)
        assertEquals(View.GONE, banner.visibility)
        agent.showAd()
        assertEquals(View.VISIBLE, banner.visibility)
        agent.hideAd()
        // Hiding uses INVISIBLE rather than GONE, so the banner keeps its layout space.
        assertEquals(View.INVISIBLE, banner.visibility)
        agent.disposeAd()
        agent.requestAd()
        idle()
        // After dispose, a new request reuses the same container, and the container still holds
        // one child, so old banners do not pile up beside the new one.
        assertEquals(container, agent.view)
        assertEquals(1, container.childCount)
    }

    @Test
    fun bannerRefusesMediumRectangleAndFailsOnKnownErrors() {
        val agent = started().agent("banner") as FairBidBannerAgent
        agent.size = AdSize.MEDIUM_RECTANGLE
        agent.requestAd()
        // MEDIUM_RECTANGLE is refused at request time. An UNKNOWN error records nothing, and a
        // NO_FILL error is reported with the error's own message.
        agent.onError("7", BannerError(RequestFailure.UNKNOWN, "unknown"))
        agent.onError("7", BannerError(RequestFailure.NO_FILL, "no fill"))
        assertEquals(listOf("wrong size", "failed: no fill"), agent.events)
    }

    @Test
    fun interstitialLoadsWithPriceShowsAndCloses() {
        val agent = started().agent("interstitial")
        agent.requestAd()
        idle()
        agent.showAd()
        idle()
        assertEquals(listOf("price 2.0", "loaded", "shown", "closed"), agent.events)
    }

    @Test
    fun missingImpressionDataRetriesOnceThenFails() {
        val agent = started().agent("interstitial") as FairBidInterstitialAgent
        // Nothing is recorded at once, because missing impression data is retried once through a
        // post. idle runs that retry, which then fails. A later unavailable callback for unit 8
        // adds No Fill.
        agent.onAvailable("404")
        assertEquals(listOf<String>(), agent.events)
        idle()
        agent.onUnavailable("8")
        assertEquals(listOf("failed: Loaded but Impression Data is null", "failed: No Fill"), agent.events)
    }

    @Test
    fun rewardedCompletesOnlyWhenCompleted() {
        val agent = started().agent("rewarded") as FairBidRewardedAgent
        agent.requestAd()
        idle()
        agent.showAd()
        idle()
        // A completion callback with false after the show adds nothing. The single completed in
        // the list comes from the shown ad.
        agent.onCompletion("9", false)
        assertEquals(listOf("price 2.0", "loaded", "shown", "completed", "closed"), agent.events)
    }

    @Test
    fun priceFollowsAccuracyAndPayout() {
        val agent = started().agent("interstitial")
        // A PREDICTED payout per impression becomes a price per thousand: 0.003 × 1000 gives 3.0,
        // and a zero payout gives 1.0E-4 instead of 0. UNDISCLOSED accuracy gives loaded with no
        // price event.
        for (payout in listOf(0.003, 0.0)) FairBidImpressionLogger.logImpression(agent, ImpressionData(payout, "EUR", PriceAccuracy.PREDICTED, "x"))
        FairBidImpressionLogger.logImpression(agent, ImpressionData(0.5, "USD", PriceAccuracy.UNDISCLOSED, "x"))
        assertEquals(listOf("price 3.0", "loaded", "price 1.0E-4", "loaded", "loaded"), agent.events)
    }
}
