/*
 * Checks the data rules under Robolectric: board sizes for daily and time-trial levels, best-move
 * and unlock-cursor bookkeeping, daily streaks, hint spending and time-trial bests in
 * ProgressStore, and the shape of the shipped level packs. Every test shares one ProgressStore
 * over the app's DataStore, which the @Before step empties so stored values do not carry over
 * between tests.
 */
package com.ralmelin.dotsconnect.data

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val ps = ProgressStore(ctx)

    @Before fun clear() = runBlocking { ctx.dataStore.edit { it.clear() }; Unit }

    /**
     * Daily size depends only on the weekday: days 0 and 7 (both Thursday) give 9, and days 3 and
     * -4 (both Sunday) give 12, so negative epoch days map to weekdays the same way.
     */
    @Test fun dailyAndTimeTrialSizes() {
        // day 0 Thu, 4 Mon, 3 Sun, -1 Wed, -4 Sun
        assertEquals(listOf(9, 6, 12, 8, 12, 9), listOf(0L, 4L, 3L, -1L, -4L, 7L).map(DailyChallenge::sizeFor))
        // Time-trial size grows with the board index and is capped: 0 and 2 give 5, 3 gives 6, 11
        // gives 8, and 12 and 100 both give 9.
        assertEquals(listOf(5, 5, 6, 8, 9, 9), listOf(0, 2, 3, 11, 12, 100).map(TimeTrialLevels::sizeFor))
    }

    @Test fun bestMovesAndCursor() = runBlocking {
        assertNull(ps.bestMoves(1, 3).first())
        ps.recordLevelResult(1, 3, 10, 20)
        ps.recordLevelResult(1, 3, 12, 20)
        // The worse result of 12 does not replace the best of 10.
        assertEquals(10, ps.bestMoves(1, 3).first())
        // The last argument is the pack length, and the cursor points one past the solved level:
        // pack 1, level 3, 20 per pack gives 1*20+3+1 = 24.
        assertEquals(24, ps.unlockedCursor.first())
        ps.recordLevelResult(1, 3, 7, 20)
        ps.recordLevelResult(0, 5, 4, 20)
        assertEquals(7, ps.bestMoves(1, 3).first())
        // Pack 0, level 5 would give a cursor of 6, which is below 24, so the cursor never moves
        // back.
        assertEquals(24, ps.unlockedCursor.first())
        // allBest keys each result as "pack_level".
        assertEquals(mapOf("1_3" to 7, "0_5" to 4), ps.allBest.first())
    }

    @Test fun streak() = runBlocking {
        // Day 9 is recorded twice but stored once, because solved days form a set.
        ps.recordDailySolved(8); ps.recordDailySolved(9); ps.recordDailySolved(9)
        val s = ps.solvedDays.first()
        assertEquals(setOf(8L, 9L), s)
        // The streak counts consecutive solved days ending today or yesterday: from day 10, days 9
        // and 8 give 2, and from day 9 they also give 2.
        assertEquals(2, ps.streak(s, 10))
        assertEquals(2, ps.streak(s, 9))
        // From day 11 the latest solved day is two days back, so the streak is 0.
        assertEquals(0, ps.streak(s, 11))
        // The missing day 9 ends the run, so only day 10 counts.
        assertEquals(1, ps.streak(setOf(10L, 8L), 10))
    }

    @Test fun hintsAndTimeTrial() = runBlocking {
        // Each starting free hint can be spent once, and after that consumeHint returns false
        // instead of going below zero.
        repeat(ProgressStore.INITIAL_FREE_HINTS) { assertTrue(ps.consumeHint()) }
        assertFalse(ps.consumeHint())
        assertEquals(0, ps.freeHints.first())
        // The granted hints are added to 0, giving 2.
        ps.grantHints(2)
        assertEquals(2, ps.freeHints.first())
        // The best is kept per time limit as the maximum: 3 then 2 keeps 3, a later 5 replaces it,
        // and the unplayed 30 reads 0.
        ps.recordTimeTrial(60, 3); ps.recordTimeTrial(60, 2)
        assertEquals(3, ps.timeTrialBest(60).first())
        ps.recordTimeTrial(60, 5)
        assertEquals(5, ps.timeTrialBest(60).first())
        assertEquals(0, ps.timeTrialBest(30).first())
    }

    @Test fun everyPackHoldsOneSizeAndItsFirstLevelRegenerates() {
        val repo = LevelRepository(ctx)
        // Packs hold sizes 5 through 12 in order, and single() fails if a pack mixes sizes, so
        // pack p has boards of size p+5.
        assertEquals((5..12).toList(), repo.index.packs.map { pack -> pack.levels.map { it.size }.distinct().single() })
        for (p in 0 until repo.getPackCount()) {
            assertEquals(100, repo.pack(p).levels.size)
            // level(p, 0) builds the level from the pack entry, and a matching colour count checks
            // that the result agrees with the shipped data.
            assertEquals(repo.pack(p).levels[0].colors, repo.level(p, 0).colorCount)
        }
    }
}
