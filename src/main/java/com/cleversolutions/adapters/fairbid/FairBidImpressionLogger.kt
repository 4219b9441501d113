/*
 * Reports the price of a FairBid impression to an agent and then always marks the agent loaded. It
 * warns about non-USD currency and about undisclosed or zero prices.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.fyber.fairbid.ads.ImpressionData

object FairBidImpressionLogger {
    @JvmStatic
    fun logImpression(agent: MediationAgent, info: ImpressionData) {
        if (info.currency != "USD") {
            agent.warning("Loaded in not supported price currency: " + info.currency)
        }
        val mediation = info.demandSource + " with " + info.priceAccuracy + " accuracy"
        if (info.priceAccuracy == ImpressionData.PriceAccuracy.UNDISCLOSED) {
            agent.warning("Loaded with unknown price by $mediation")
        } else if (info.netPayout > 0) {
            agent.log("Loaded price %.6f by ".format(info.netPayout) + mediation)
            agent.onAdFetched(info.netPayout * 1000.0)
        } else {
            agent.warning("Loaded with zero price by $mediation")
            agent.onAdFetched(0.0001)
        }
        agent.onAdLoaded()
    }
}
