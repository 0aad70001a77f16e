package com.ralmelin.dotsconnect.core.generate

import com.ralmelin.dotsconnect.core.difficulty.SegmentStats
import com.ralmelin.dotsconnect.core.model.Level
import com.ralmelin.dotsconnect.core.solve.SolveResult

/** A generated puzzle bundled with its quality metrics. */
data class GeneratedLevel(
    val level: Level,
    val stats: SegmentStats,
    val solve: SolveResult?,
)
