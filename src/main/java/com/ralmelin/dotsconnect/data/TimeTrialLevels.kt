package com.ralmelin.dotsconnect.data

import com.ralmelin.dotsconnect.core.generate.GeneratorConfig
import com.ralmelin.dotsconnect.core.generate.LevelGenerator
import com.ralmelin.dotsconnect.core.generate.UniquenessPolicy
import com.ralmelin.dotsconnect.core.model.Level

/**
 * Generates the [solvedCount]-th level of a Time Trial run.
 */
object TimeTrialLevels {
    private val relaxed = GeneratorConfig(policy = UniquenessPolicy.ENGAGING)

    fun sizeFor(solvedCount: Int): Int {
        // Start at 5×5; every 3 solves grow by one size, capped at 9×9.
        return (5 + (solvedCount / 3)).coerceAtMost(9)
    }

    fun levelFor(runSeed: Long, solvedCount: Int): Level {
        // A given run seed and solve count always give the same level. For example, seed 7 and
        // count 2 give 217 + 2,000,006 = 2,000,223.
        val seed = runSeed * 31 + solvedCount * 1_000_003L
        val gen = LevelGenerator.generateNext(seed, sizeFor(solvedCount), relaxed)
        // The id is unique per run and position, e.g. "tt-7-2".
        return gen.level.copy(id = "tt-$runSeed-$solvedCount")
    }
}
