// Stand-in for the mediation host SDK (not this project's code): the host's user targeting options.
package com.cleversolutions.ads.android

import android.location.Location

object CAS {
    private val targeting = TargetingOptions()

    fun getTargetingOptions() = targeting
}

/** gender: 0 unknown, 1 male, 2 female; age: 0 unknown. */
class TargetingOptions {
    var gender = 0
    var age = 0
    var location: Location? = null
}
