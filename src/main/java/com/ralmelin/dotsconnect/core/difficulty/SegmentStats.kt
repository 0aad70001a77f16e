package com.ralmelin.dotsconnect.core.difficulty

/** Shape statistics for a set of paths. */
data class SegmentStats(
    val totalTurns: Int,
    val avgTurnsPerCell: Double,
    /** Mean of (manhattan(endpoints) / (segmentLength-1)); 1.0 = all segments net-straight. */
    val avgDirectness: Double,
    /** Length of the longest segment as a fraction of total cells. */
    val longestFraction: Double,
    val lowTurnFraction: Double,
)
