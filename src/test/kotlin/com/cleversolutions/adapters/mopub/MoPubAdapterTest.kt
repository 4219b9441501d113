/*
 * Tests the MoPub adapter through Host with one ad unit per format and an optional tablet banner
 * unit. CAS targeting is set per test to check the user data keywords sent with requests. The
 * helper requested runs a banner request one main-looper task at a time, so the view made by the
 * request can be read before the load result is handled.
 */
package com.cleversolutions.adapters.mopub

import android.os.Looper
import com.cleversolutions.adapters.Host
import com.cleversolutions.adapters.idle
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mopub.common.MoPub
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedAds
import com.mopub.mobileads.MoPubView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoPubAdapterTest {
    /**
     * targeting sets CAS gender and age at start. An empty tablet means the leaderboard has no
     * unit of its own.
     */
    private fun started(targeting: String = "{}", tablet: String = "") = Host(JSONObject("""{"adapter": "${MoPubAdapter::class.java.name}",
        "targeting": $targeting, "settings": {"banner_Id": "b", "banner_tablet": "$tablet", "banner_mpu": "",
        "inter_Id": "i", "reward_Id": "r"}}""")).also { assertEquals("ok", it.start()) }

    private fun requested(agent: MediationBannerAgent, size: AdSize): MoPubView? {
        agent.size = size
        agent.requestAd()
        // Runs just the next posted task, which is enough for the view to exist. Callers use idle
        // when they need the load to finish.
        shadowOf(Looper.getMainLooper()).runOneTask()
        return agent.view as MoPubView?
    }

    @Test
    fun initStartsTheSdkForAConfiguredUnit() {
        started()
        // The SDK was started with unit b, the first non-empty of the three ids.
        assertEquals("b", MoPub.configuration!!.adUnitId)
    }

    @Test
    fun bannerSizeCodesPickTheUnitWithLeaderboardFallback() {
        val agent = started().agent("banner") as MediationBannerAgent
        val view = requested(agent, AdSize.LEADERBOARD)!!
        idle()
        // With no tablet unit, LEADERBOARD falls back to the banner unit b. Autorefresh is off,
        // and the keywords are gmext with no user data.
        assertEquals(listOf("b", false, "gmext", ""), listOf(view.adUnitId, view.autorefreshEnabled, view.request.keywords, view.request.userDataKeywords))
        requested(agent, AdSize.LEADERBOARD)
        requested(agent, AdSize.MEDIUM_RECTANGLE)
        // With a tablet unit l, LEADERBOARD uses l instead.
        assertEquals("l", requested(started(tablet = "l").agent("banner") as MediationBannerAgent, AdSize.LEADERBOARD)!!.adUnitId)
        // The second leaderboard request loads into the same view. MEDIUM_RECTANGLE, with
        // banner_mpu empty, is refused and keeps the earlier view.
        assertEquals(listOf("loaded", "loaded", "wrong size"), agent.events)
        assertEquals(view, agent.view)
    }

    @Test
    fun keywordsCarryKnownUserData() {
        started("""{"gender": 1, "age": 20}""")
        // Gender 1 and age 20 give both keywords joined by a comma. Gender 2 alone gives only the
        // female keyword.
        assertEquals("m_gender:m,m_age:20", UserDataKeywords.get())
        started("""{"gender": 2}""")
        assertEquals("m_gender:f", UserDataKeywords.get())
        val agent = started("""{"age": 33}""").agent("banner") as MediationBannerAgent
        val request = requested(agent, AdSize.BANNER)!!.request
        // Age alone gives only m_age, and the general keywords are empty for BANNER, unlike gmext
        // for LEADERBOARD.
        assertEquals(listOf("", "m_age:33"), listOf(request.keywords, request.userDataKeywords))
    }

    @Test
    fun anOversizedAdFailsAndEveryFailureDestroysTheView() {
        val agent = started().agent("banner") as MoPubBannerAgent
        // A loaded width of 321 is wider than the 320 dp BANNER, so that load fails and reports
        // both sides of the size. The next request loads normally.
        requested(agent, AdSize.BANNER)!!.adWidth = 321
        idle()
        val view = requested(agent, AdSize.BANNER)!!
        idle()
        agent.onBannerFailed(view, MoPubErrorCode.NO_FILL)
        idle()
        assertEquals(listOf("failed: Loaded invalid size (321:0)", "loaded", "failed: NO_FILL"), agent.events)
        // The NO_FILL failure destroys the view and clears agent.view.
        assertTrue(view.destroyed)
        assertNull(agent.view)
        // An expand pauses the agent's refresh, even with a null view.
        agent.onBannerExpanded(null)
        assertTrue(agent.refreshPaused)
    }

    @Test
    fun interstitialLoadsShowsClosesAndReportsFailures() {
        val agent = started().agent("interstitial") as MoPubInterstitialAgent
        agent.requestAd()
        idle()
        agent.showAd()
        idle()
        // A failure after the close is still recorded, with the MoPub error code name.
        agent.onInterstitialFailed(null as MoPubInterstitial?, MoPubErrorCode.NETWORK_TIMEOUT)
        assertEquals(listOf("loaded", "shown", "closed", "failed: NETWORK_TIMEOUT"), agent.events)
    }

    @Test
    fun rewardedEventsReachOnlyTheirUnitsAgent() {
        val host = started("""{"gender": 1}""")
        val agent = host.agent("rewarded")
        agent.requestAd()
        idle()
        // The rewarded request carried the gender keyword from targeting.
        assertEquals("m_gender:m", MoPubRewardedAds.loaded["r"]!!.userDataKeywords)
        agent.showAd()
        (host.adapter as MoPubAdapter).onRewardedAdClicked("other")
        // The click for unit "other" reaches no agent, so no clicked event appears among the
        // events of unit r.
        idle()
        assertEquals(listOf("loaded", "shown", "completed", "closed"), agent.events)
    }
}
