/*
 * Measures the shape of paths over an n×n grid whose cells are indexed r*n+c. stats folds
 * per-segment turn counts, endpoint directness and lengths into one SegmentStats. accepts checks a
 * QualityConfig's thresholds, returning early on adjacent endpoints before testing the
 * straight-cell share and the average-turn floor.
 */
package com.ralmelin.dotsconnect.core.difficulty

import kotlin.math.abs

/** Pure measurement of a candidate's paths. */
object Quality {

    /** Compute all segment metrics for a candidate solution. */
    fun stats(n: Int, segments: List<IntArray>): SegmentStats {
        var totalTurns = 0
        var lowTurnSegments = 0
        var directnessSum = 0.0
        var longest = 0
        for (seg in segments) {
            val t = turns(n, seg)
            totalTurns += t
            // A segment under 3 cells has no interior cell, so it always counts as low-turn.
            if (t < 2) lowTurnSegments++
            directnessSum += directness(n, seg)
            if (seg.size > longest) longest = seg.size
        }
        val cellCount = n * n
        // With an empty segment list, both per-segment means divide by zero and come out NaN.
        return SegmentStats(
            totalTurns = totalTurns,
            avgTurnsPerCell = totalTurns.toDouble() / cellCount,
            avgDirectness = directnessSum / segments.size,
            longestFraction = longest.toDouble() / cellCount,
            lowTurnFraction = lowTurnSegments.toDouble() / segments.size,
        )
    }

    /** True if the candidate clears every configured rule. */
    fun accepts(n: Int, segments: List<IntArray>, config: QualityConfig): Boolean {
        var trivialCells = 0
        for (seg in segments) {
            if (config.rejectAdjacentEndpoints && manhattan(n, seg.first(), seg.last()) == 1) return false
            if (turns(n, seg) == 0) trivialCells += seg.size
        }
        // Example: n=5 with 14 cells on straight segments gives 0.56, above the default 0.55, so
        // the candidate is rejected.
        if (trivialCells.toDouble() / (n * n) > config.maxTrivialCellFraction) return false
        if (stats(n, segments).avgTurnsPerCell < config.minAvgTurnsPerCell) return false
        return true
    }

    /** Count of direction changes along a path (0 = perfectly straight). */
    fun turns(n: Int, seg: IntArray): Int {
        var t = 0
        for (k in 1 until seg.size - 1) {
            val d1 = seg[k] - seg[k - 1]
            val d2 = seg[k + 1] - seg[k]
            // Steps are ±1 across or ±n down, so unequal consecutive steps mean a direction
            // change.
            if (d1 != d2) t++
        }
        return t
    }

    private fun directness(n: Int, seg: IntArray): Double {
        if (seg.size < 2) return 1.0
        return manhattan(n, seg.first(), seg.last()).toDouble() / (seg.size - 1)
    }

    private fun manhattan(n: Int, a: Int, b: Int): Int {
        // Row is index / n and column is index % n.
        val dr = (a / n) - (b / n)
        val dc = (a % n) - (b % n)
        return abs(dr) + abs(dc)
    }
}
