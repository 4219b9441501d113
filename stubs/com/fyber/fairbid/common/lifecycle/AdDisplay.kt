// Stand-in for the FairBid SDK (an ad network, not rebuilt): an ad's display, only the type.
package com.fyber.fairbid.common.lifecycle

class AdDisplay
