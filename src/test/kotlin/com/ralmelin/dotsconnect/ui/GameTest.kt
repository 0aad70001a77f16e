/*
 * Plays whole games through the UI under Robolectric with native graphics. Each test opens a
 * board, draws solution paths as touch strokes, and checks both the screen and what ProgressStore
 * saved. Undo, restart and hints are judged by exact pixel arrays from boardPixels rather than by
 * internal game state. Waits poll the semantics tree or the store, because store writes and board
 * generation finish off the main thread, and the time-trial test holds the Default dispatcher to
 * control when generation can run.
 */
package com.ralmelin.dotsconnect.ui

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmelin.dotsconnect.data.DailyChallenge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameTest : AppRule() {

    /**
     * The icon buttons (Undo, Restart, Hint) are found by content description, not by text.
     */
    private fun press(button: String) = rule.onNodeWithContentDescription(button).performClick()

    /** Opens the level of the unlock cursor from the home Continue card. */
    private fun openContinueLevel() {
        // With a cleared store the cursor is 0, so Continue opens pack 0, level 0 unless a test
        // records progress first.
        click("CONTINUE")
        waitForBoard()
    }

    @Test fun campaignWinIsSavedAndShown() {
        val level = app.levelRepository.level(0, 0)
        openContinueLevel()
        // level.solution holds one path per colour, so drawing it takes colorCount moves, the
        // count that earns "Perfect!".
        draw(level.size, level.solution)
        waitFor("${level.colorCount} moves")
        rule.onNodeWithContentDescription("Back").assertExists()
        waitFor("Perfect!")
        // The best result is saved asynchronously, so the test polls until it exists before
        // comparing it.
        rule.waitUntil { runBlocking { store.bestMoves(0, 0).first() } != null }
        assertEquals(level.colorCount, runBlocking { store.bestMoves(0, 0).first() })
        // Solving pack 0, level 0 moves the cursor to 1.
        assertEquals(1, runBlocking { store.unlockedCursor.first() })
        click("Next level")
        waitFor("Pack 1 · Level 2")
    }

    @Test fun lastLevelOfAPackOffersNoNextLevel() {
        // Level index 98 in a 100-level pack puts the cursor on index 99, shown as Level 100, and
        // waiting for it ensures Continue opens that level.
        runBlocking { store.recordLevelResult(0, 98, 1, 100) }
        waitFor("Level 100")
        val level = app.levelRepository.level(0, 99)
        openContinueLevel()
        draw(level.size, level.solution)
        waitFor("Perfect!")
        // Index 99 is the pack's last level, so no "Next level" button may appear.
        rule.onNodeWithText("Next level").assertDoesNotExist()
    }

    @Test fun undoAndRestartBringBackTheEarlierBoard() {
        val level = app.levelRepository.level(0, 0)
        openContinueLevel()
        // The untouched board image is the reference that Restart must restore.
        val empty = boardPixels()
        draw(level.size, level.solution.take(1))
        val onePipe = boardPixels()
        assertFalse(empty.contentEquals(onePipe))
        draw(level.size, level.solution.drop(1).take(1))
        // A second stroke makes two moves.
        stat("2", "Moves")
        press("Undo")
        // Undo removes only the last pipe, so the image must match the one-pipe board exactly.
        assertArrayEquals(onePipe, boardPixels())
        press("Restart")
        stat("0", "Moves")
        assertArrayEquals(empty, boardPixels())
    }

    @Test fun hintDrawsASolutionPipeAndSpendsAHint() {
        val level = app.levelRepository.level(0, 0)
        openContinueLevel()
        draw(level.size, level.solution.take(1))
        val drawnByHand = boardPixels()
        press("Restart")
        // After Restart, a hint must draw the first solution pipe exactly as the hand stroke did,
        // and it spends one of the five starting hints.
        press("Hint")
        stat("4", "Hints")
        assertArrayEquals(drawnByHand, boardPixels())
    }

    @Test fun withNoHintsLeftARewardedAdGrantsThree() {
        // Spending five hints empties the starting supply, so the Hint button turns to the
        // rewarded ad.
        runBlocking { repeat(5) { store.consumeHint() } }
        openContinueLevel()
        stat("0", "Hints")
        val empty = boardPixels()
        // With no hints, the press only shows the ad, whose reward of three arrives at once; the
        // next press spends one and draws a pipe.
        press("Hint")
        stat("3", "Hints")
        press("Hint")
        stat("2", "Hints")
        assertFalse(empty.contentEquals(boardPixels()))
    }

    @Test fun dailyWinRecordsTheDay() {
        // The daily level is built from today's epoch day, the same number the store records as
        // solved.
        val today = LocalDate.now().toEpochDay()
        val level = DailyChallenge.levelFor(today)
        assertEquals("daily-$today", level.id)
        click("Daily")
        click("Play Today's Puzzle")
        waitForBoard()
        draw(level.size, level.solution)
        waitFor("${level.colorCount} moves")
        // The store was cleared, so today must be the only solved day.
        rule.waitUntil { runBlocking { store.solvedDays.first() } == setOf(today) }
    }

    @Test fun timeTrialCountsSolvedBoardsUntilTheClockRunsOut() {
        // The ten granted hints and the starting ones pay for every pipe, since each pipe is
        // placed by a hint.
        runBlocking { store.grantHints(10) }
        click("Time Trial")
        click("Sprint")
        waitForBoard()
        // The run's seed is the tap time, so the boards are solved with hints, one move per colour.
        fun solveWithHints(solved: () -> Boolean) {
            // The move count rises with each press, so each wait expects the Moves stat to reach
            // that count before the next hint.
            var moves = 0
            while (!solved()) {
                press("Hint")
                moves++
                rule.waitUntil(10_000) { solved() || hasStat("$moves", "Moves") }
            }
        }
        // The first board is solved while the clock is still running.
        solveWithHints { hasStat("1", "Solved") }
        // Every Default thread is held, so the clock runs out while the next board is generated.
        val threads = maxOf(2, Runtime.getRuntime().availableProcessors())
        val gate = CountDownLatch(1)
        repeat(threads) { CoroutineScope(Dispatchers.Default).launch { gate.await() } }
        // Solving the second board removes the board while the next one waits for a free thread.
        solveWithHints { !hasBoard() }
        // Advancing the main looper by 31 seconds runs past the 30-second Sprint clock.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        waitFor("2 boards solved")
        waitFor("New best!")
        // Two solved boards become the stored best for the 30-second trial.
        assertEquals(2, runBlocking { store.timeTrialBest(30).first() })
        // Once all Default threads are free again, the late board has been handed back: the run stays over.
        gate.countDown()
        // The barrier trips only when all these coroutines run at once, which needs every Default
        // thread to be free.
        val freed = CyclicBarrier(threads)
        runBlocking { List(threads) { launch(Dispatchers.Default) { freed.await() } }.joinAll() }
        rule.waitForIdle()
        // The late board must not restart the run, so the result text stays.
        rule.onNodeWithText("2 boards solved").assertExists()
    }
}
