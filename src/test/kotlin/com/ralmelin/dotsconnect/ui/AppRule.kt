package com.ralmelin.dotsconnect.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import com.ralmelin.dotsconnect.DotsApp
import com.ralmelin.dotsconnect.MainActivity
import com.ralmelin.dotsconnect.core.model.Pos
import com.ralmelin.dotsconnect.data.dataStore
import com.ralmelin.dotsconnect.ui.game.BOARD_TAG
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule

/** Base of the UI tests: MainActivity started as the launcher would, with an empty progress store. */
abstract class AppRule {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    val app get() = rule.activity.application as DotsApp
    val store get() = app.progressStore

    // The DataStore is one per process, so values of an earlier test are cleared.
    @Before fun clearStore() = runBlocking<Unit> { app.dataStore.edit { it.clear() } }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun back() = rule.onNodeWithContentDescription("Back").performClick()

    fun waitFor(text: String, timeout: Long = 60_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun hasStat(value: String, label: String) =
        rule.onAllNodes(hasText(value) and hasText(label)).fetchSemanticsNodes().isNotEmpty()

    /** Waits for a StatBlock showing [value] over [label]. */
    fun stat(value: String, label: String) = rule.waitUntil(10_000) { hasStat(value, label) }

    fun hasBoard() = rule.onAllNodesWithTag(BOARD_TAG).fetchSemanticsNodes().isNotEmpty()

    fun waitForBoard() = rule.waitUntil(60_000) { hasBoard() }

    /** Draws each path as one stroke through the cell centres of an [n]×[n] board. */
    fun draw(n: Int, paths: List<List<Pos>>) = rule.onNodeWithTag(BOARD_TAG).performTouchInput {
        fun at(p: Pos) = Offset((p.col + 0.5f) * width / n, (p.row + 0.5f) * height / n)
        for (path in paths) {
            down(at(path.first()))
            path.drop(1).forEach { moveTo(at(it)) }
            up()
        }
    }

    /** The window drawn into a bitmap (captureToImage hangs under Robolectric). */
    fun screen(): Bitmap {
        rule.waitForIdle()
        val decor = rule.activity.window.decorView
        return Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
    }

    fun boardPixels(): IntArray {
        val r = rule.onNodeWithTag(BOARD_TAG).fetchSemanticsNode().boundsInWindow
        val w = r.width.toInt()
        val h = r.height.toInt()
        return IntArray(w * h).also { screen().getPixels(it, 0, w, r.left.toInt(), r.top.toInt(), w, h) }
    }
}
