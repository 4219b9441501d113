package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.android.CAS

/**
 * User data keywords from the CAS targeting options: gender and age, each only when known.
 */
object UserDataKeywords {
    fun get(): String {
        val options = CAS.getTargetingOptions()
        val keywords = ArrayList<String>(2)
        // Any gender other than 1 or 2 adds no keyword.
        when (options.gender) {
            1 -> keywords.add("m_gender:m")
            2 -> keywords.add("m_gender:f")
        }
        if (options.age > 0) keywords.add("m_age:" + options.age)
        // For gender 1 and age 20 this gives "m_gender:m,m_age:20". With nothing known it gives
        // "".
        return keywords.joinToString(",")
    }
}
