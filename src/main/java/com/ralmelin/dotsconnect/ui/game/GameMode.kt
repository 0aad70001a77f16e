package com.ralmelin.dotsconnect.ui.game

/** What a game screen is playing, so modes reuse one screen. */
sealed interface GameMode {
    /**
     * Data classes compare by value, so two modes with equal fields are equal.
     */
    data class Daily(val epochDay: Long) : GameMode
    data class Campaign(val pack: Int, val level: Int) : GameMode
    data class TimeTrial(val durationSec: Int, val runSeed: Long) : GameMode
}
