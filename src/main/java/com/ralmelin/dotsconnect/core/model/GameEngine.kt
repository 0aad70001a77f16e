package com.ralmelin.dotsconnect.core.model

/**
 * Pure game rules for the flow-pipe puzzle. No Android/UI dependencies — fully unit-testable.
 *
 * Pipe model: every cell belongs to exactly one color's pipe, or is empty. Dragging flows
 * forward; passing over another color evicts it from that cell onward; dragging backward along
 * your own pipe retracts it (truncates the tail).
 */
object GameEngine {

    /**
     * Begin a drag from [pos], which must be part of a color's pipe or one of its endpoints.
     */
    fun startDrag(state: GameState, pos: Pos): GameState? {
        val pathColor = state.pathColorAt(pos)
        val endColor = state.level.endpointColorAt(pos)
        val color = pathColor ?: endColor ?: return null

        // Taken before any truncation, so endDrag and undo see the state from before the stroke,
        // including a retract made by this touch.
        val snapshot = state.paths
        val newPath = if (pathColor != null) {
            // Touching your own pipe truncates everything after the touched cell.
            val idx = state.paths[color].indexOf(pos)
            state.paths[color].subList(0, idx + 1).toList()
        } else {
            // Touching an endpoint starts fresh.
            listOf(pos)
        }

        return state.copy(
            paths = replaceAt(state.paths, color, newPath),
            activeColor = color,
            strokeStart = snapshot,
        )
    }

    /** Extend/retract the active pipe to [pos] (must be adjacent to the current head). */
    fun dragTo(state: GameState, pos: Pos): GameState {
        val color = state.activeColor ?: return state
        val path = state.paths[color]
        if (path.isEmpty()) return state
        val head = path.last()

        if (pos == head) return state

        // Retract: moving back to a cell already on this pipe truncates the tail.
        val ownIdx = path.indexOf(pos)
        // Retract is checked before adjacency, so touching any earlier cell of the own pipe
        // truncates to it, adjacent or not.
        if (ownIdx >= 0) {
            return state.copy(paths = replaceAt(state.paths, color, path.subList(0, ownIdx + 1).toList()))
        }

        // Extend: must be orthogonally adjacent.
        if (!pos.isAdjacent(head)) return state

        // Can't extend a completed pipe (must retract first).
        if (state.isPipeComplete(color)) return state

        // Cannot step directly onto a foreign endpoint.
        val endColor = state.level.endpointColorAt(pos)
        // The own endpoint is allowed, which is how a pipe completes.
        if (endColor != null && endColor != color) return state

        // Passing over another pipe evicts it from that cell onward (the cell becomes this pipe).
        var paths = state.paths
        val otherColor = state.pathColorAt(pos)
        if (otherColor != null && otherColor != color) {
            val otherPath = paths[otherColor]
            // Truncate the evicted pipe to exclude from this cell onward.
            val cut = otherPath.indexOf(pos)
            // Drops the shared cell and everything after it. If the cell was the evicted pipe's
            // first cell, that pipe becomes empty.
            paths = replaceAt(paths, otherColor, otherPath.subList(0, cut).toList())
        }

        // Completion is detected via [GameState.isComplete].
        return state.copy(paths = replaceAt(paths, color, path + pos))
    }

    /** Finish the active drag, committing a move and recording the stroke-start for undo. */
    fun endDrag(state: GameState): GameState {
        // Without a startDrag there is no snapshot, so only the active color is cleared.
        val start = state.strokeStart ?: return state.copy(activeColor = null)
        // A stroke that ends where it began, such as a tap and release, adds no move and no undo
        // entry. A one-cell path is only a touched endpoint, so a tap on a bare dot is no change.
        fun drawn(paths: List<List<Pos>>) = paths.map { if (it.size < 2) emptyList() else it }
        val changed = drawn(start) != drawn(state.paths)
        return state.copy(
            activeColor = null,
            moves = if (changed) state.moves + 1 else state.moves,
            undoStack = if (changed) state.undoStack + listOf(start) else state.undoStack,
            strokeStart = null,
        )
    }

    fun undo(state: GameState): GameState {
        // Undo restores paths only; the move count is not reduced.
        val last = state.undoStack.lastOrNull() ?: return state
        return state.copy(
            paths = last,
            undoStack = state.undoStack.dropLast(1),
            activeColor = null,
            strokeStart = null,
        )
    }

    /**
     * Also discards undo history and the move count.
     */
    fun restart(state: GameState): GameState = GameState(level = state.level)

    /**
     * A hint names the NEXT color to work on, not a cell to paint: the player does the flow
     * themselves.
     * Priority: the first wrong color that already has a pipe in progress (more than one cell),
     * else the first wrong color in index order, else null when already solved.
     * Pure guidance: no state change, no move count.
     */
    fun hintColor(state: GameState): Int? {
        val level = state.level
        val wrong = (0 until level.colorCount).filter { !matchesSolution(state, level, it) }
        // More than one cell means real progress; a single cell is only a touched endpoint.
        return wrong.firstOrNull { state.paths[it].size > 1 } ?: wrong.firstOrNull()
    }

    private fun matchesSolution(state: GameState, level: Level, color: Int): Boolean {
        val path = state.paths[color]
        val sol = level.solution[color]
        // The player may draw from either endpoint, so the reversed solution also counts.
        return path == sol || path == sol.reversed()
    }

    /**
     * Applies the intended solution path for [color], evicting whatever occupies those cells.
     * Counts as a move and is undoable.
     */
    fun applyHint(state: GameState, color: Int): GameState {
        val sol = state.level.solution[color]
        // Cleared first so the color's own old cells are never treated as a holder to evict.
        var paths = replaceAt(state.paths, color, emptyList())
        for (pos in sol) {
            // Every other pipe crossing the solution is cut just before the shared cell.
            val holder = paths.indexOfFirst { pos in it }
            if (holder >= 0 && holder != color) {
                val p = paths[holder]
                paths = replaceAt(paths, holder, p.subList(0, p.indexOf(pos)).toList())
            }
        }
        // The undo entry is the full state from before the hint, so one undo reverts both the hint
        // and its evictions.
        return state.copy(
            paths = replaceAt(paths, color, sol),
            moves = state.moves + 1,
            undoStack = state.undoStack + listOf(state.paths),
        )
    }

    private fun <T> replaceAt(list: List<T>, index: Int, value: T): List<T> =
        list.mapIndexed { i, v -> if (i == index) value else v }
}
