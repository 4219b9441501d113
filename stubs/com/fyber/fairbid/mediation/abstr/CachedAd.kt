// Stand-in for the FairBid SDK (an ad network, not rebuilt): a cached ad's interface.
package com.fyber.fairbid.mediation.abstr

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.request.MediationRequest

interface CachedAd {
    fun isAvailable(): Boolean

    fun show(request: MediationRequest?): AdDisplay
}
