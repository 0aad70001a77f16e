package com.ralmelin.dotsconnect.core.difficulty

/** Minimum path-quality requirements a candidate must meet to be accepted. */
data class QualityConfig(
    /** Reject if any segment connects two cells that are adjacent (Manhattan distance 1). */
    val rejectAdjacentEndpoints: Boolean = true,
    /** Reject if more than this share of cells lie on perfectly straight (0-turn) segments. */
    val maxTrivialCellFraction: Double = 0.55,
    /** Reject if a puzzle's average turns-per-cell falls below this floor. */
    val minAvgTurnsPerCell: Double = 0.16,
)
