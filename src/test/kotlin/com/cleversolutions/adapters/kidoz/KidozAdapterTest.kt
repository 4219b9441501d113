/*
 * Tests the Kidoz adapter through Host with AppID 77 and a token chosen by each test, with debug
 * mode on. Besides load, show and hide, the tests call Kidoz listener methods directly on the
 * agents to check which callbacks are recorded in which state. The tests also clear the active
 * network through the connectivity shadow to check readiness.
 */
package com.cleversolutions.adapters.kidoz

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.cleversolutions.adapters.Host
import com.cleversolutions.adapters.idle
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial.IOnInterstitialEventListener
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.BANNER_POSITION
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KidozAdapterTest {
    /**
     * The token is spliced into the settings as given, so "" gives an empty token.
     */
    private fun host(token: String) = Host(JSONObject("""{"adapter": "${KidozAdapter::class.java.name}", "debugMode": true,
        "settings": {"AppID": "77", "Token": "$token"}}"""))

    private fun started() = host("tk").also { assertEquals("ok", it.start()) }

    @Test
    fun initStartsTheSdkWithLogging() {
        started()
        assertTrue(KidozSDK.isInitialised())
        assertTrue(KidozSDK.logging)
    }

    @Test
    fun initFailsWithoutTokenAndKeepsSettingsOnceRead() {
        // An empty token fails init with this message, even though the AppID is present.
        assertEquals("failed: App ID or Token Not Found", host("").start())
        val host = started()
        // prepareSettings runs again on a started adapter with another token, and appID must still
        // be 77.
        host.adapter.prepareSettings(host(" other").info)
        assertEquals("77", host.adapter.appID)
    }

    @Test
    fun bannerLoadsShowsHidesAndIsRebuiltAfterRefresh() {
        val agent = started().agent("banner") as MediationBannerAgent
        agent.requestAd()
        idle()
        val view = agent.view as KidozBannerView
        // The banner sits at bottom centre and stays GONE until showAd.
        assertEquals(listOf(BANNER_POSITION.BOTTOM_CENTER, View.GONE), listOf(view.position, view.visibility))
        agent.showAd()
        assertEquals(View.VISIBLE, view.visibility)
        agent.hideAd()
        assertEquals(View.GONE, view.visibility)
        // A refresh drops the view, so the next request builds a new KidozBannerView instead of
        // reusing the old one.
        agent.onRefreshed()
        assertNull(agent.view)
        agent.requestAd()
        idle()
        assertNotSame(view, agent.view)
        assertEquals(listOf("loaded", "loaded"), agent.events)
    }

    @Test
    fun bannerRejectsSmallSizesAndReportsEachFailureOnce() {
        val agent = started().agent("banner") as MediationBannerAgent
        agent.size = AdSize.MEDIUM_RECTANGLE
        // MEDIUM_RECTANGLE is refused at request time, and BANNER then loads.
        agent.requestAd()
        agent.size = AdSize.BANNER
        agent.requestAd()
        idle()
        (agent as KidozBannerListener).onBannerNoOffers()
        agent.onBannerError("error")
        agent.onBannerClose()
        // After No Fill, the error callback adds nothing, yet the close callback still adds a
        // failure with "Internal closed".
        assertEquals(listOf("wrong size", "loaded", "failed: No Fill", "failed: Internal closed"), agent.events)
    }

    @Test
    fun interstitialLoadsOnTheFirstRequestAndNeedsANetwork() {
        val agent = started().agent("interstitial")
        agent.requestAd()
        idle()
        assertTrue(agent.isAdReady())
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, isAdReady turns false although the ad is loaded. showAd still
        // reports shown and closed.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(agent.isAdReady())
        agent.showAd()
        idle()
        assertEquals(listOf("loaded", "shown", "closed"), agent.events)
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val agent = started().agent("rewarded")
        agent.requestAd()
        idle()
        agent.showAd()
        // After the shown ad, a load failure followed by no offers records nothing. During a new
        // request, the same pair records one "Load Failed", and idle then brings a fresh load.
        idle()
        (agent as IOnInterstitialEventListener).onLoadFailed()
        agent.onNoOffers()
        agent.requestAd()
        agent.onLoadFailed()
        agent.onNoOffers()
        idle()
        assertEquals(listOf("loaded", "shown", "completed", "closed", "failed: Load Failed", "loaded"), agent.events)
    }
}
