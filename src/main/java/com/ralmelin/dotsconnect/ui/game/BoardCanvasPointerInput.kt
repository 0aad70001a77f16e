package com.ralmelin.dotsconnect.ui.game

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.ralmelin.dotsconnect.core.model.Pos

import kotlin.math.abs

/**
 * Creates the drag-paint pointer handler.
 *
 * - **Touch down**: maps to the starting dot, calls [onStrokeStart].
 * - **Drag**: maps to the finger cell; if it differs from the last, every cell on the way
 *   to it is passed to [onStrokeMove], one orthogonal step at a time.
 * - **Lift / cancel**: calls [onStrokeEnd].
 * - **Haptic**: if [hapticsEnabled], fires [HapticFeedbackType.TextHandleMove] on each new
 *   dot reached during a drag.
 *
 * All touch-event processing happens inside the [PointerInputScope] coroutine (the body of
 * [PointerInputEventHandler.invoke]).
 */
fun BoardCanvasPointerInput(
    gridSize:         Int,
    onStrokeStart:    (Pos) -> Unit,
    onStrokeMove:     (Pos) -> Unit,
    onStrokeEnd:      () -> Unit,
    hapticsEnabled:   Boolean,
    haptics:          HapticFeedback,
): PointerInputEventHandler = PointerInputEventHandler {
    awaitEachGesture {
        val firstDown  = awaitFirstDown()
        // Cell size comes from the width alone, so the board is treated as square; for example,
        // 900 px across a 5 grid gives 180 px cells. It is recomputed per gesture, so a resize
        // takes effect on the next touch.
        val cellPx     = size.width.toFloat() / gridSize.toFloat()
        var lastPos: Pos? = null

        fun toPos(offset: Offset): Pos? {
            // toInt truncates toward zero, so an offset just above or left of the board, under one
            // cell away, still maps to row or column 0.
            val row = (offset.y / cellPx).toInt()
            val col = (offset.x / cellPx).toInt()
            return if (row in 0 until gridSize && col in 0 until gridSize)
                Pos(row, col)
            else null
        }

        // A touch-down off the board starts no stroke and leaves lastPos null.
        toPos(firstDown.position)?.also {
            lastPos = it
            onStrokeStart(it)
        }
        // Consumed so that ancestor gesture handlers do not also act on this touch.
        firstDown.consume()

        var event = awaitPointerEvent()
        while (true) {
            // Only the first pointer is followed, and any extra fingers are ignored.
            val change = event.changes.firstOrNull() ?: break
            if (!change.pressed) break   // touch lifted

            // Off-board positions are skipped and lastPos is kept, so re-entry interpolates from
            // the last on-board cell.
            toPos(change.position)?.let { pos ->
                if (pos != lastPos) {
                    // Feed every intermediate cell so a fast finger that skips a dot
                    // still extends the path contiguously.
                    // Then update lastPos to the actual finger position — not the phantom
                    // intermediate artifact — so the next drag step is computed correctly.
                    lastPos = feedStroke(lastPos, pos, onStrokeMove, haptics, hapticsEnabled)
                }
            }
            change.consume()
            event = awaitPointerEvent()
        }

        onStrokeEnd()
    }
}

/**
 * Feeds a single finger change to [onStrokeMove] via cell-by-cell interpolation.
 *
 * Direction selection: pick the larger-magnitude axis (rows on a tie); step
 * one cell in that direction; repeat until reaching [target].
 *
 * Returns the position the touch finger actually entered (i.e. [target]).
 */
private fun feedStroke(
    last: Pos?,
    target: Pos,
    onStrokeMove: (Pos) -> Unit,
    haptics: HapticFeedback,
    hapticsEnabled: Boolean,
): Pos {
    // With no previous cell, the loop never runs and no move is reported for target.
    var cur: Pos = last ?: target
    while (cur != target) {
        val dr = target.row - cur.row
        val dc = target.col - cur.col
        cur = when {
            // Going from (0,0) to (2,1) steps (1,0), then (2,0) on the tie, then (2,1).
            abs(dr) >= abs(dc) -> Pos(cur.row + if (dr > 0) 1 else -1, cur.col)
            else               -> Pos(cur.row, cur.col + if (dc > 0) 1 else -1)
        }
        onStrokeMove(cur)
        if (hapticsEnabled) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
    return target   // lastPos = finger position, not an intermediate artifact
}
