package com.ralmelin.dotsconnect.core.generate

import com.ralmelin.dotsconnect.core.difficulty.DifficultyScorer
import com.ralmelin.dotsconnect.core.difficulty.Quality
import com.ralmelin.dotsconnect.core.difficulty.SegmentStats
import com.ralmelin.dotsconnect.core.model.Difficulty
import com.ralmelin.dotsconnect.core.model.Level
import com.ralmelin.dotsconnect.core.model.Pos
import com.ralmelin.dotsconnect.core.solve.SolveResult
import com.ralmelin.dotsconnect.core.solve.Solver

/**
 * On-device, deterministic level generator: carve Hamiltonian partitions, score them, and
 * emit a verified [Level]. Pure & headless: (seed, size, config) → Level?; the same seed
 * always yields the same level.
 */
object LevelGenerator {

    /** Version tag embedded in generated level ids. */
    const val GENERATOR_VERSION = 1

    /** Color-count range by board size. */
    fun colorRange(size: Int): IntRange = when (size) {
        5 -> 4..5
        6 -> 5..6
        7 -> 7..8
        8 -> 11..12
        9 -> 11..13
        10 -> 12..14
        11 -> 13..15
        else -> 14..16
    }

    /**
     * Boards up to 8 must have exactly one solution. Larger boards only need to be solvable with
     * enough search to force backtracking.
     */
    fun policyFor(size: Int): UniquenessPolicy =
        if (size <= 8) UniquenessPolicy.UNIQUE else UniquenessPolicy.ENGAGING

    /**
     * ENGAGING scales with the board, so a size-10 board needs at least 10 backtracks. SOLVABLE
     * never runs the solver, so its 0 is never checked.
     */
    private fun minBacktracks(size: Int, policy: UniquenessPolicy): Int = when (policy) {
        UniquenessPolicy.UNIQUE -> 1
        UniquenessPolicy.ENGAGING -> size
        UniquenessPolicy.SOLVABLE -> 0
    }

    /**
     * Generates a level for [seed] at board [size], or null if no candidate passed within
     * the configured budget (the caller should try the next seed).
     */
    fun generate(
        seed: Long,
        size: Int,
        config: GeneratorConfig = GeneratorConfig(),
    ): GeneratedLevel? {
        // Mix size into the stream so equal seeds differ across sizes.
        val rng = GameRandom(seed * 1099511628211L xor (size.toLong() shl 32) xor 0x1L)
        val colors = colorRange(size)
        val policy = config.policy ?: policyFor(size)
        val minBt = minBacktracks(size, policy)

        // Every attempt draws from the same rng, so a rejected candidate still advances the
        // stream. The result stays replayable from the seed alone. Returns null after
        // maxCarveAttempts rejections.
        repeat(config.maxCarveAttempts) {
            val cells = HamiltonianCarver.carve(size, rng)
            val k = rng.nextInt(colors.first, colors.last + 1)
            val segments = HamiltonianCarver.split(cells, k, rng)
            if (!Quality.accepts(size, segments, config.quality)) return@repeat

            var sol: SolveResult? = null
            if (policy != UniquenessPolicy.SOLVABLE) {
                // Each color's endpoints are the first and last cells of its carved segment.
                val endpoints = segments.map { it.first() to it.last() }
                val r = Solver(size, endpoints, config.solverNodeCap).solve()
                // A capped search proves nothing about the solution count, so the candidate is
                // rejected rather than assumed solvable.
                if (r.capped || r.solutionCount < 1) return@repeat // fail-closed
                if (policy == UniquenessPolicy.UNIQUE && r.solutionCount != 1) return@repeat
                if (r.backtracks < minBt) return@repeat
                sol = r
            }

            val stats = Quality.stats(size, segments)
            val score = DifficultyScorer.score(size, k, stats, sol)
            val level = Level(
                id = "g$GENERATOR_VERSION-n$size-s$seed",
                size = size,
                endpoints = segments.map { it.first().toPos(size) to it.last().toPos(size) },
                solution = segments.map { seg -> seg.map { it.toPos(size) } },
                seed = seed,
                difficulty = DifficultyScorer.bucket(score),
                difficultyScore = score,
            )
            return GeneratedLevel(level, stats, sol)
        }
        return null
    }

    /**
     * Walks the seed forward from [startSeed], one candidate per seed, until one passes —
     * deterministic, so the walk is replayable.
     */
    fun generateNext(
        startSeed: Long,
        size: Int,
        config: GeneratorConfig = GeneratorConfig(),
    ): GeneratedLevel {
        // Loops forever if no seed ever passes. Each seed gets the full maxCarveAttempts budget.
        var seed = startSeed
        while (true) {
            generate(seed, size, config)?.let { return it }
            seed++
        }
    }

    /**
     * Cell indices are row-major. On a size-5 board, index 13 becomes Pos(2, 3).
     */
    private fun Int.toPos(size: Int): Pos = Pos(this / size, this % size)
}
