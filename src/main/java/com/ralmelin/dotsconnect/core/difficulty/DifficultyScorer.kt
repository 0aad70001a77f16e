package com.ralmelin.dotsconnect.core.difficulty

import com.ralmelin.dotsconnect.core.model.Difficulty
import com.ralmelin.dotsconnect.core.solve.SolveResult
import kotlin.math.ln
import kotlin.math.min

/**
 * Blends structural features with an optional solve result into a 0–100 score, then
 * buckets it.
 *
 * Components (each weighted into the total):
 *  - size          : margin above the 5×5 floor
 *  - search effort : backtracks the solver needed (log-scaled, capped at 1)
 *  - forced-ratio  : 1 minus the solver's forced ratio
 *  - tortuousness  : average turns per cell
 *  - longest span  : longest segment as a share of the grid
 */
object DifficultyScorer {

    fun score(size: Int, colorCount: Int, stats: SegmentStats, solve: SolveResult?): Double {
        // Size 5 gives 0 and size 12 gives 1. The term is not clamped, so larger grids push it
        // above 1.
        val sizeTerm = (size - 5) / 7.0

        // Log scale: 0 backtracks gives 0, about 220 gives 0.5, and 50,000 or more gives 1.
        // Without a solve result, both solver terms default to 0.3.
        val searchTerm = solve?.let { min(1.0, ln(it.backtracks + 1.0) / ln(50_001.0)) } ?: 0.3
        val forcedTerm = solve?.let { 1.0 - it.forcedRatio } ?: 0.3
        val tortTerm = min(1.0, stats.avgTurnsPerCell / 0.5)
        val longTerm = min(1.0, stats.longestFraction * 3.0)

        // The weights sum to 1.0, so terms within 0..1 keep the total within 0..100.
        val raw = 0.30 * sizeTerm + 0.25 * searchTerm + 0.20 * forcedTerm +
            0.15 * tortTerm + 0.10 * longTerm
        return raw * 100.0
    }

    /**
     * Lower bounds are inclusive: exactly 25 is MEDIUM and exactly 65 is EXPERT.
     */
    fun bucket(score: Double): Difficulty = when {
        score < 25 -> Difficulty.EASY
        score < 45 -> Difficulty.MEDIUM
        score < 65 -> Difficulty.HARD
        else -> Difficulty.EXPERT
    }
}
