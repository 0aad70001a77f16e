package com.ralmelin.dotsconnect.data

import com.ralmelin.dotsconnect.core.generate.LevelGenerator
import com.ralmelin.dotsconnect.core.model.Level

/**
 * The daily challenge: one puzzle per calendar day, deterministic from the day number.
 * Size follows the ISO day of week, and the seed is derived from the day number with a
 * fixed salt.
 */
object DailyChallenge {
    private val sizeForDayOfWeek = intArrayOf(6, 7, 8, 9, 10, 11, 12) // Mon..Sun

    /** Epoch day 0 (1970-01-01) was a Thursday, so ISO day-of-week (Mon=1..Sun=7) is (day + 3) mod 7, plus one. */
    fun sizeFor(epochDay: Long): Int {
        // mod, unlike %, stays in 0..6 for negative days. Day 0 gives 4 (Thursday), size 9.
        val isoDow = (3L + epochDay).mod(7L).toInt() + 1
        return sizeForDayOfWeek[isoDow - 1]
    }

    fun levelFor(epochDay: Long): Level {
        // Parsed as (epochDay * 25214903917L) xor 0xDA1157L; the product may wrap silently.
        val seed = epochDay * 25214903917L xor 0xDA1157L
        val generated = LevelGenerator.generateNext(seed, sizeFor(epochDay))
        return generated.level.copy(id = "daily-$epochDay")
    }
}
