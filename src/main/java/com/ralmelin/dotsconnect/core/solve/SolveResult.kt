package com.ralmelin.dotsconnect.core.solve

/**
 * Result of running the solver on a puzzle.
 */
data class SolveResult(
    val solutionCount: Int,
    val solution: List<List<Int>>?,
    val nodes: Int,
    val backtracks: Int,
    val forcedMoves: Int,
    val totalMoves: Int,
    val capped: Boolean,
) {
    /** Fraction of all moves that were forced; 1.0 when no moves were made. */
    val forcedRatio: Double get() = if (totalMoves == 0) 1.0 else forcedMoves.toDouble() / totalMoves
}
