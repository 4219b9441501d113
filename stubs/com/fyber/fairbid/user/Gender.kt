// Stand-in for the FairBid SDK (an ad network, not rebuilt): the user's gender.
package com.fyber.fairbid.user

enum class Gender { MALE, FEMALE }
