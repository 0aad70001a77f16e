package com.ralmelin.dotsconnect.ads

/**
 * Stand-in for the ad service, which is not part of this build: there is no ad to show here.
 * A rewarded ad reports its reward at once, and the interstitial point after a completed level
 * shows nothing.
 */
object AdService {
    fun showRewarded(onReward: () -> Unit) = onReward()

    fun showInterstitial() = Unit
}
