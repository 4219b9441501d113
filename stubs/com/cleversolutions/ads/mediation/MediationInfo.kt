// Stand-in for the mediation host SDK (not this project's code): a network's settings as the host hands them.
package com.cleversolutions.ads.mediation

import org.json.JSONObject

class MediationInfo(private val settings: JSONObject, private val demo: Boolean) {
    var loadingMode = 0
        private set

    fun readSettings() = settings

    fun isDemo() = demo

    /** Demo: demoValue; else the setting, else the default; a null default means the id is required. */
    fun getInt(key: String, demoValue: Int, default: Int?): Int = when {
        demo -> demoValue
        settings.has(key) -> settings.getInt(key)
        else -> default ?: throw Error("Empty $key")
    }

    fun setLoadingModeDefault(mode: Int) {
        loadingMode = mode
    }
}
