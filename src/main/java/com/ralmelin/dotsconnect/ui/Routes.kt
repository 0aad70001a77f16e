/*
 * Holds navigation route strings: plain screen names, game patterns with {placeholder} arguments,
 * and builders that fill those placeholders.
 */
package com.ralmelin.dotsconnect.ui

/** Navigation routes. */
object Routes {
    const val HOME = "home"
    const val SETTINGS = "settings"
    const val DAILY = "daily"
    const val LEVELS = "levels"
    const val TIME_TRIAL = "timetrial"

    const val DAILY_GAME = "game/daily/{epochDay}"
    const val CAMPAIGN_GAME = "game/campaign/{pack}/{level}"
    const val TT_GAME = "game/tt/{duration}/{seed}"

    /**
     * Each builder must keep its pattern's segment order, e.g. dailyGame(12) gives game/daily/12.
     */
    fun dailyGame(epochDay: Long) = "game/daily/$epochDay"
    fun campaignGame(pack: Int, level: Int) = "game/campaign/$pack/$level"
    fun ttGame(duration: Int, seed: Long) = "game/tt/$duration/$seed"
}
