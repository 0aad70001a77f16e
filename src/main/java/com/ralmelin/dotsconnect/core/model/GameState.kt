package com.ralmelin.dotsconnect.core.model

/** A live game: the level plus the player's current per-color paths. */
data class GameState(
    val level: Level,
    /** paths[colorIndex] = ordered cells for that color's pipe (endpoints included). */
    val paths: List<List<Pos>> = List(level.colorCount) { emptyList() },
    val activeColor: Int? = null,
    val moves: Int = 0,
    /** Deep snapshots of [paths] before each committed stroke, for undo. */
    val undoStack: List<List<List<Pos>>> = emptyList(),
    /** Paths at the moment the active drag began; null when no drag in progress. */
    val strokeStart: List<List<Pos>>? = null,
) {
    /** The color whose pipe currently covers [pos], or null. */
    fun pathColorAt(pos: Pos): Int? {
        // Returns the lowest color index whose pipe contains the cell. This is a linear scan over
        // every path.
        for (i in paths.indices) if (pos in paths[i]) return i
        return null
    }

    /** True when color [color]'s pipe connects its two endpoints (in either direction). */
    fun isPipeComplete(color: Int): Boolean {
        val p = paths[color]
        // A single-cell path never counts as complete, even when it sits on an endpoint.
        if (p.size < 2) return false
        val (a, b) = level.endpoints[color]
        val first = p.first()
        val last = p.last()
        return (first == a && last == b) || (first == b && last == a)
    }

    // Counts cells per pipe. This equals the number of distinct covered cells only because
    // eviction keeps every cell on at most one pipe.
    val coveredCells: Int get() = paths.sumOf { it.size }

    /** Won when every color is connected end-to-end and the pipes fill the grid. */
    val isComplete: Boolean
        get() = (0 until level.colorCount).all { isPipeComplete(it) } &&
            coveredCells == level.size * level.size
}
