/*
 * Tests the game engine's rules on one fixed 3x3 level. Each test builds a GameState from
 * hand-made paths, with the first list as colour 0 and the second as colour 1. It then checks the
 * states returned by start, drag, end, undo and hint calls: truncation, cutting other pipes, move
 * counting, the undo stack and board completion.
 */
package com.ralmelin.dotsconnect.core

import com.ralmelin.dotsconnect.core.model.*
import com.ralmelin.dotsconnect.core.model.GameEngine as E
import org.junit.Assert.*
import org.junit.Test

fun p(r: Int, c: Int) = Pos(r, c)

/** 3x3: 0 0 1 / 0 0 1 / 0 1 1, endpoints (0,0)-(2,0) and (0,2)-(2,1). */
val L3 = Level(
    "t", 3, listOf(p(0, 0) to p(2, 0), p(0, 2) to p(2, 1)),
    listOf(listOf(p(0, 0), p(0, 1), p(1, 1), p(1, 0), p(2, 0)), listOf(p(0, 2), p(1, 2), p(2, 2), p(2, 1))),
    1L, Difficulty.EASY, 0.0,
)

class GameEngineTest {
    // a is colour 0's path and b is colour 1's, empty by default.
    private fun st(a: List<Pos>, b: List<Pos> = emptyList()) = GameState(L3, listOf(a, b))
    // Feeds the cells through dragTo in order, like one continuous gesture.
    private fun drag(s: GameState, vararg to: Pos) = to.fold(s) { acc, q -> E.dragTo(acc, q) }

    @Test fun startDrag() {
        val s = st(listOf(p(0, 0), p(0, 1), p(1, 1), p(1, 0)))
        // (2,2) is an empty cell and no endpoint, so the test expects null.
        assertNull(E.startDrag(s, p(2, 2)))
        // Touching a middle cell of a pipe keeps the pipe only up to that cell, activates its
        // colour, and records the paths from before the touch as strokeStart.
        val mid = E.startDrag(s, p(0, 1))!!
        assertEquals(listOf(p(0, 0), p(0, 1)), mid.paths[0])
        assertEquals(0, mid.activeColor)
        assertEquals(s.paths, mid.strokeStart)
        // touching the own start endpoint truncates to it; a fresh endpoint starts a new pipe
        assertEquals(listOf(p(0, 0)), E.startDrag(s, p(0, 0))!!.paths[0])
        // (2,1) is colour 1's endpoint, so a new path starts with only that cell.
        val b = E.startDrag(s, p(2, 1))!!
        assertEquals(1, b.activeColor); assertEquals(listOf(p(2, 1)), b.paths[1])
    }

    @Test fun dragRules() {
        val s0 = st(listOf(p(0, 0)))
        // With no active drag, dragTo returns the very same instance.
        assertSame(s0, E.dragTo(s0, p(1, 0))) // no active drag
        val s = E.startDrag(s0, p(0, 0))!!
        val a = drag(s, p(0, 1), p(1, 1), p(1, 0))
        assertEquals(listOf(p(0, 0), p(0, 1), p(1, 1), p(1, 0)), a.paths[0])
        assertEquals(a, E.dragTo(a, p(2, 2))) // not adjacent
        // Dragging onto an earlier cell of the pipe truncates to it, even though (0,1) is two
        // steps back from (1,0).
        assertEquals(listOf(p(0, 0), p(0, 1)), E.dragTo(a, p(0, 1)).paths[0]) // retract, even non-adjacent
        // foreign endpoint refused; own endpoint completes, then no further extension
        val b = drag(E.startDrag(st(emptyList()), p(2, 0))!!, p(2, 1))
        // Starting at (2,0) and moving onto (2,1), colour 1's endpoint, leaves colour 0's path as
        // the single start cell.
        assertEquals(listOf(p(2, 0)), b.paths[0])
        val done = drag(b, p(1, 0), p(0, 0))
        assertTrue(done.isPipeComplete(0))
        // Once the pipe reaches its other endpoint, further drags return an equal state.
        assertEquals(done, E.dragTo(done, p(0, 1)))
    }

    @Test fun dragEvictsFromCellOnward() {
        // Colour 0 moves from (0,1) into (1,1), the third cell of colour 1's pipe. Colour 1 is cut
        // before that cell, which drops (1,1) and (1,0).
        val s = E.startDrag(st(listOf(p(0, 0), p(0, 1)), listOf(p(0, 2), p(1, 2), p(1, 1), p(1, 0))), p(0, 1))!!
        val e = E.dragTo(s, p(1, 1))
        assertEquals(listOf(p(0, 0), p(0, 1), p(1, 1)), e.paths[0])
        assertEquals(listOf(p(0, 2), p(1, 2)), e.paths[1])
        assertNull(e.pathColorAt(p(1, 0)))
    }

    @Test fun endDragAndUndo() {
        val s = st(listOf(p(0, 0), p(0, 1)))
        assertSame(s, E.undo(s))
        val tap = E.endDrag(E.startDrag(s, p(0, 1))!!)
        // A tap that leaves the paths as they were counts no move and adds nothing to the undo
        // stack.
        assertEquals(0, tap.moves); assertTrue(tap.undoStack.isEmpty()); assertNull(tap.activeColor)
        // a tap on a colour's dot while it has no pipe yet is no move either
        val bare = E.endDrag(E.startDrag(s, p(2, 1))!!)
        assertEquals(0, bare.moves); assertTrue(bare.undoStack.isEmpty())
        // a retract made by the touch itself is a move
        val cut = E.endDrag(E.startDrag(s, p(0, 0))!!)
        // A touch on its own start endpoint truncates colour 0 to one cell. That change counts as
        // a move, and the paths from before it go onto the undo stack.
        assertEquals(1, cut.moves); assertEquals(listOf(s.paths), cut.undoStack)
        val ext = E.endDrag(E.dragTo(E.startDrag(cut, p(0, 0))!!, p(1, 0)))
        assertEquals(2, ext.moves)
        val u = E.undo(ext)
        // Undo restores the earlier paths and removes one stack entry, but the move count stays at
        // 2.
        assertEquals(cut.paths, u.paths); assertEquals(2, u.moves); assertEquals(1, u.undoStack.size)
        assertEquals(s.paths, E.undo(u).paths)
    }

    @Test fun hintColor() {
        val (s0, s1) = L3.solution
        // With nothing drawn, colour 0 is expected.
        assertEquals(0, E.hintColor(st(emptyList())))
        assertEquals(0, E.hintColor(st(emptyList(), listOf(p(0, 2))))) // a single cell is no progress
        assertEquals(1, E.hintColor(st(listOf(p(0, 0)), listOf(p(0, 2), p(1, 2)))))
        assertEquals(1, E.hintColor(st(s0.reversed(), emptyList()))) // reversed solution counts as right
        // Both pipes match the solution, one of them reversed, so no hint colour remains.
        assertNull(E.hintColor(st(s0, s1.reversed())))
    }

    @Test fun applyHintEvictsAndUndoes() {
        // Colour 0's pipe runs into (1,2) and (2,2), which belong to colour 1's solution.
        val s = st(listOf(p(0, 0), p(0, 1), p(1, 1), p(1, 2), p(2, 2)), listOf(p(2, 1)))
        val h = E.applyHint(s, 1)
        assertEquals(L3.solution[1], h.paths[1])
        // The hint lays colour 1's whole solution and cuts colour 0 before the first cell it
        // takes, leaving (0,0), (0,1), (1,1). It counts as one move and undoes in one step.
        assertEquals(listOf(p(0, 0), p(0, 1), p(1, 1)), h.paths[0])
        assertEquals(1, h.moves)
        assertEquals(s.paths, E.undo(h).paths)
    }

    @Test fun isCompleteNeedsFullBoard() {
        val (s0, s1) = L3.solution
        val short = st(listOf(p(0, 0), p(1, 0), p(2, 0)), s1)
        // Both pipes join their endpoints, yet (0,1) and (1,1) stay empty, so the board is not
        // complete.
        assertTrue(short.isPipeComplete(0) && short.isPipeComplete(1))
        assertFalse(short.isComplete)
        // Without its last cell, colour 1 no longer reaches (2,1).
        assertFalse(st(s0, s1.dropLast(1)).isComplete)
        assertTrue(st(s0.reversed(), s1).isComplete)
    }
}
