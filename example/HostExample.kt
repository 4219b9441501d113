package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs what was posted to the main looper, delayed posts too. */
fun idle() = shadowOf(Looper.getMainLooper()).runToEndOfTasks()

/**
 * Plays the mediation host's part for one settings entry: builds the adapter from its class name,
 * hands it an activity, the host settings and the network's info, starts it and drives its agents.
 */
class Host(private val entry: JSONObject) {
    // The class named under "adapter" needs a public no-argument constructor. Otherwise this
    // throws before any format runs.
    val adapter = Class.forName(entry.getString("adapter")).getDeclaredConstructor().newInstance() as MediationAdapter
    // A missing "demo" flag reads as false.
    val info = MediationInfo(entry.getJSONObject("settings"), entry.optBoolean("demo"))

    /** Hands the adapter the host's context and settings, starts it and returns its init result. */
    fun start(): String? {
        // Goes first because adapters read the context from here, getMetaData for one. The
        // property is lateinit, so reading it unset throws.
        adapter.contextService = ContextService(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Absent keys give false or 0, which the settings read as unknown.
        adapter.settings.debugMode = entry.optBoolean("debugMode")
        adapter.settings.ccpaStatus = entry.optInt("ccpaStatus")
        adapter.settings.userConsent = entry.optInt("userConsent")
        val targeting = entry.optJSONObject("targeting") ?: JSONObject()
        // CAS holds targeting for the whole process. Absent fields reset both values to 0, so one
        // entry's targeting never carries into the next.
        CAS.getTargetingOptions().gender = targeting.optInt("gender")
        CAS.getTargetingOptions().age = targeting.optInt("age")
        // Each change callback runs only when its key is present, so an entry can leave the
        // callback out.
        if (entry.has("debugMode")) adapter.onDebugModeChanged(adapter.settings.debugMode)
        if (entry.has("muted")) adapter.onMuteAdSoundsChanged(entry.getBoolean("muted"))
        // Runs before initMain, which relies on values set here, such as appID.
        adapter.prepareSettings(info)
        adapter.initMain()
        // Lets posted init callbacks run. Without this, an adapter that reports through
        // onInitializeDelayed would still return null.
        idle()
        return adapter.initResult
    }

    /** Creates and binds the agent of a format: banner, interstitial or rewarded. */
    fun agent(format: String): MediationAgent {
        val agent = when (format) {
            "banner" -> adapter.initBanner(info).also {
                // The "banner" value must name a static AdSize field. An unknown name throws, and
                // run records that as "not created".
                it.size = AdSize::class.java.getField(entry.optString("banner", "BANNER")).get(null) as AdSize
            }
            "interstitial" -> adapter.initInterstitial(info)
            else -> adapter.initRewarded(info)
        }
        agent.bind(adapter, info)
        return agent
    }

    /** Starts the adapter and runs each format: request, then show when ready; one line a result. */
    fun run(): List<String> {
        val network = adapter.network
        val result = start()
        // A null result means init never answered. All formats are then skipped.
        if (result != "ok") return listOf("$network init: ${result ?: "no answer"}")
        val lines = mutableListOf("$network init: ok")
        for (format in listOf("banner", "interstitial", "rewarded")) {
            val agent = try {
                agent(format)
            } catch (e: Throwable) {
                lines.add("$network $format: not created: ${e.message}")
                continue
            }
            agent.requestAd()
            idle()
            if (agent.isAdReady()) {
                agent.showAd()
                idle()
                if (agent is MediationBannerAgent) agent.hideAd()
            }
            agent.events.mapTo(lines) { "$network $format: $it" }
        }
        return lines
    }
}

@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        // The "example.settings" system property overrides the default relative path.
        val file = File(System.getProperty("example.settings") ?: "example/settings.json")
        val entries = JSONArray(file.readText())
        for (i in 0 until entries.length()) Host(entries.getJSONObject(i)).run().forEach(::println)
    }
}
