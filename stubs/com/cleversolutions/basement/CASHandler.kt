// Stand-in for the mediation host SDK (not this project's code): runs work on the main looper.
package com.cleversolutions.basement

import android.app.ActivityThread
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

object CASHandler {
    private fun handler() = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        handler().post(action)
    }

    fun mainUnsafe(action: Runnable) {
        handler().post(action)
    }

    fun main(delayMillis: Long, action: () -> Unit) {
        handler().postDelayed(action, delayMillis)
    }

    fun isNetworkConnected(): Boolean {
        val manager = ActivityThread.currentApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
