/*
 * Checks the home screen and the screens reached from it: the launcher entry, navigation from the
 * tiles, the Continue card and level grid against a recorded cursor, the daily calendar with
 * streak and total, time-trial bests, and the settings switches. Progress is written straight into
 * ProgressStore before the UI is touched. Each check then waits until the stored value shows on
 * screen, because DataStore loads and saves off the main thread.
 */
package com.ralmelin.dotsconnect.ui

import android.graphics.Bitmap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmelin.dotsconnect.data.ProgressStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest : AppRule() {

    /** Also the README's start command: writes target/screenshots/home.png. */
    @Test fun launcherActivityShowsHome() {
        // The manifest's launcher intent must resolve to the activity this rule started.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertEquals(rule.activity.javaClass.name, launch?.component?.className)
        rule.onNodeWithText("Connect the dots. Fill the board.").assertIsDisplayed()
        rule.onNodeWithText("CONTINUE").assertIsDisplayed()
        listOf("Daily", "Time Trial", "Levels", "Settings").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        // The path is relative to the working directory, and mkdirs creates the screenshots folder
        // if needed.
        val out = File("target/screenshots/home.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }

    @Test fun tilesOpenTheirScreensAndBackReturnsHome() {
        // Each pair is a home tile and a text that only its screen shows, and Back must return
        // home before the next tile is tried.
        for ((tile, shown) in listOf("Daily" to "Daily Challenge", "Time Trial" to "Sprint", "Levels" to "Pack 1", "Settings" to "Haptics")) {
            click(tile)
            waitFor(shown)
            back()
            waitFor("CONTINUE")
        }
    }

    /** Waits for the Continue card to show [pack] and [level] (1-based), then opens that level. */
    private fun continueOpens(pack: Int, level: Int) {
        // The card shows pack and level as separate texts, while the game title joins them with a
        // dot.
        waitFor("Pack $pack")
        rule.onNodeWithText("Level $level").assertIsDisplayed()
        click("CONTINUE")
        waitFor("Pack $pack · Level $level")
    }

    @Test fun continueCardOpensTheLevelOfTheCursor() {
        // Solving pack index 1, level 0 of 100 gives cursor 1*100+0+1 = 101, which is pack index
        // 1, level index 1, shown as Pack 2, Level 2.
        runBlocking { store.recordLevelResult(1, 0, 9, 100) }
        continueOpens(2, 2)
    }

    @Test fun continueAfterTheLastShippedLevelOpensTheLastLevel() {
        // Solving the last level of the last pack leaves the cursor past the end, yet Continue
        // still opens Pack 8, Level 100 and a board loads.
        runBlocking { store.recordLevelResult(7, 99, 30, 100) }
        continueOpens(8, 100)
        waitForBoard()
    }

    @Test fun levelsOpenOnTheCursorsPack() {
        // The cursor falls in pack index 2, so Levels opens on pack 3 of 8 with its one solved
        // level.
        runBlocking { store.recordLevelResult(2, 1, 7, 100) }
        waitFor("Pack 3")
        click("Levels")
        waitFor("1 / 100 solved · 3 of 8")
    }

    @Test fun levelsShowPackOneWithOnlyTheFirstLevelOpen() {
        click("Levels")
        waitFor("Pack 1")
        // Only level 1 is open, so no "2" label is shown and the other levels show Locked.
        rule.onNodeWithText("2").assertDoesNotExist()
        assertTrue(rule.onAllNodesWithContentDescription("Locked").fetchSemanticsNodes().isNotEmpty())
        click("1")
        waitFor("Pack 1 · Level 1")
    }

    @Test fun dailyShowsStreakAndTotalAndMonthArrowsStopAtThisMonth() {
        val today = LocalDate.now().toEpochDay()
        // Today and yesterday make a streak of 2; the day five back counts only toward the total
        // of 3.
        runBlocking { listOf(today, today - 1, today - 5).forEach { store.recordDailySolved(it) } }
        click("Daily")
        waitFor("Day streak")
        stat("2", "Day streak")
        stat("3", "Total solved")
        // Month titles use the activity's locale, so the expected text is built the same way.
        val locale = rule.activity.resources.configuration.locales[0]
        fun title(m: YearMonth) = "${m.month.getDisplayName(TextStyle.FULL, locale)} ${m.year}"
        val now = YearMonth.now()
        rule.onNodeWithContentDescription("Previous month").performClick()
        waitFor(title(now.minusMonths(1)))
        // Starting from last month, the first Next press reaches this month and the second must
        // not go past it.
        repeat(2) { rule.onNodeWithContentDescription("Next month").performClick() }
        waitFor(title(now))
    }

    @Test fun timeTrialCardsShowStoredBests() {
        runBlocking { store.recordTimeTrial(60, 7) }
        click("Time Trial")
        waitFor("Best: 7 solved")
        // Only the 60 card has a best, so the other two cards show "Not played yet".
        rule.onAllNodesWithText("Not played yet").assertCountEquals(2)
    }

    @Test fun settingsSwitchesAreSavedAndShownAgain() {
        click("Settings")
        waitFor("Colour-blind mode")
        click("Colour-blind mode")
        click("Haptics")
        // The switches save on DataStore's own thread, which waitForIdle does not wait for.
        val saved = ProgressStore.Settings(haptics = false, colorBlind = true)
        rule.waitUntil(10_000) { runBlocking { store.settings.first() } == saved }
        back()
        click("Settings")
        // The screen shows the defaults until the stored settings arrive.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Colour-blind mode") and isOn()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Haptics").assertIsOff()
        // Sound was not touched, so it keeps its default of on.
        rule.onNodeWithText("Sound").assertIsOn()
    }
}
