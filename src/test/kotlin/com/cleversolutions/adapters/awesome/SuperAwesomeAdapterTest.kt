/*
 * Checks the SuperAwesome adapter through Host. Each test starts the adapter with debug mode on
 * and its own settings JSON, then drives one agent and compares the events that agent recorded.
 * SuperAwesome callbacks are fed in directly through onEvent on the agent or the adapter. This
 * shows which placement id and which agent state each callback counts for.
 */
package com.cleversolutions.adapters.awesome

import android.view.View
import com.cleversolutions.adapters.Host
import com.cleversolutions.adapters.idle
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAVideoAd

@RunWith(RobolectricTestRunner::class)
class SuperAwesomeAdapterTest {
    /**
     * Every test starts here, so a failed init stops the test before any agent is made. The
     * settings text is pasted into the entry as raw JSON.
     */
    private fun started(settings: String) = Host(JSONObject("""{"adapter": "${SuperAwesomeAdapter::class.java.name}",
        "debugMode": true, "settings": $settings}""")).also { assertEquals("ok", it.start()) }

    @Test
    fun initStartsTheSdkWithDebugModeAndLoadingMode2() {
        val host = started("{}")
        assertEquals(true, AwesomeAds.debug)
        // Checks the loading mode that the adapter wrote into the shared info during start.
        assertEquals(2, host.info.loadingMode)
    }

    @Test
    fun bannerLoadsThePlacementOfItsSizeAndPlaysOnShow() {
        // banner_Id and banner_mpu are 0 here, so only the LEADERBOARD request has a placement to
        // load, the tablet id 102.
        val agent = started("""{"banner_Id": 0, "banner_tablet": 102, "banner_mpu": 0}""").agent("banner")
                as MediationBannerAgent
        agent.size = AdSize.LEADERBOARD
        agent.requestAd()
        idle()
        val view = agent.view as SABannerAd
        agent.showAd()
        assertEquals(View.VISIBLE, view.visibility)
        // The banner stays visible after show, but playing the ad leaves the view with no ad
        // available.
        assertFalse(view.hasAdAvailable())
        agent.size = AdSize.BANNER
        agent.requestAd()
        // The BANNER request gives only "wrong size", because its placement id is 0; no load is
        // recorded for it.
        assertEquals(listOf("loaded", "wrong size"), agent.events)
    }

    @Test
    fun bannerFailsOnEmptyOrFailedLoads() {
        val agent = started("""{"banner_Id": 301}""").agent("banner")
        // adEmpty and adFailedToLoad for 301 each fail the request, as No Fill and Load failed.
        // The adLoaded for placement 999 matches no agent and records nothing.
        agent.requestAd()
        (agent as SAInterface).onEvent(301, SAEvent.adEmpty)
        agent.onEvent(301, SAEvent.adFailedToLoad)
        agent.onEvent(999, SAEvent.adLoaded)
        assertEquals(listOf("failed: No Fill", "failed: Load failed"), agent.events)
    }

    @Test
    fun videoInterstitialLoadsShowsAndCloses() {
        val agent = started("""{"inter_Id": 401, "isInterVideo": 1}""").agent("interstitial")
        agent.requestAd()
        idle()
        assertEquals(true, SAVideoAd.hasAdAvailable(401))
        agent.showAd()
        idle()
        assertEquals(listOf("loaded", "shown", "closed"), agent.events)
    }

    @Test
    fun interstitialIsNotCreatedWithoutOrForADuplicatePlacement() {
        // A placement id of 0 is refused with an Error when the agent is built. A second
        // interstitial for 402 on the same adapter is refused as a duplicate.
        assertEquals("Empty ID", assertThrows(Error::class.java) { started("""{"inter_Id": 0}""").agent("interstitial") }.message)
        val host = started("""{"inter_Id": 402}""")
        host.agent("interstitial")
        assertEquals("Placement already exist", assertThrows(Error::class.java) { host.agent("interstitial") }.message)
    }

    @Test
    fun fullscreenEventsCountOnlyWhileShowing() {
        val host = started("""{"inter_Id": 403}""")
        val agent = host.agent("interstitial")
        val adapter = host.adapter as SuperAwesomeAdapter
        // adShown and adClosed arrive before showAd, so they record nothing. Only the failure
        // after showAd is kept, reported as Internal.
        adapter.onEvent(403, SAEvent.adShown)
        adapter.onEvent(403, SAEvent.adClosed)
        idle()
        agent.showAd()
        adapter.onEvent(403, SAEvent.adFailedToShow)
        idle()
        assertEquals(listOf("show failed: Internal"), agent.events)
    }

    @Test
    fun rewardedCompletesOnVideoEnd() {
        val agent = started("""{"reward_Id": 501}""").agent("rewarded")
        agent.requestAd()
        idle()
        agent.showAd()
        idle()
        // completed comes before closed: the reward is reported when the video ends, ahead of the
        // close.
        assertEquals(listOf("loaded", "shown", "completed", "closed"), agent.events)
    }
}
