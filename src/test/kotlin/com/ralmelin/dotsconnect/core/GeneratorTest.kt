/*
 * Tests level generation and its helpers. A generated level must come out the same from the same
 * seed. It must cover every cell once with adjacent steps, end its solution paths on the level's
 * endpoints, have exactly one solution, and carry the difficulty its score maps to. Other tests
 * fix the rules for path splitting and the quality filter, and the exact score limits of each
 * difficulty.
 */
package com.ralmelin.dotsconnect.core

import com.ralmelin.dotsconnect.core.difficulty.DifficultyScorer
import com.ralmelin.dotsconnect.core.difficulty.Quality
import com.ralmelin.dotsconnect.core.difficulty.QualityConfig
import com.ralmelin.dotsconnect.core.generate.GameRandom
import com.ralmelin.dotsconnect.core.generate.HamiltonianCarver
import com.ralmelin.dotsconnect.core.generate.LevelGenerator
import com.ralmelin.dotsconnect.core.model.Difficulty.*
import com.ralmelin.dotsconnect.core.solve.Solver
import org.junit.Assert.*
import org.junit.Test

class GeneratorTest {
    @Test fun generatedLevelIsDeterministicAndValid() {
        for (n in 5..6) {
            // The same seed and size, used twice, must give equal results.
            val g = LevelGenerator.generateNext(42L, n)
            assertEquals(g, LevelGenerator.generateNext(42L, n))
            val lv = g.level
            assertTrue(lv.colorCount in LevelGenerator.colorRange(n))
            val cells = lv.solution.flatten()
            // n*n cells that are also n*n distinct values means each cell is covered exactly once.
            assertEquals(n * n, cells.size); assertEquals(n * n, cells.toSet().size)
            assertTrue(cells.all { it.row in 0 until n && it.col in 0 until n })
            lv.solution.forEachIndexed { i, path ->
                assertEquals(lv.endpoints[i], path.first() to path.last())
                assertTrue(path.zipWithNext().all { (a, b) -> a.isAdjacent(b) })
            }
            assertEquals(1, Solver.fromLevel(lv).solve().solutionCount)
            assertEquals(DifficultyScorer.bucket(lv.difficultyScore), lv.difficulty)
        }
    }

    @Test fun splitKeepsMinimumLength() {
        // A 16-cell path 0..15 cut into 4 parts. Joining the parts in order must give back the
        // original path.
        val path = IntArray(16) { it }
        for (seed in 1L..20L) {
            val segs = HamiltonianCarver.split(path, 4, GameRandom(seed), minLen = 3)
            assertTrue(segs.all { it.size >= 3 })
            assertArrayEquals(path, segs.reduce { a, b -> a + b })
        }
        // Four parts of at least 4 cells each use all 16 cells, so every part is exactly 4.
        assertTrue(HamiltonianCarver.split(path, 4, GameRandom(1), minLen = 4).all { it.size == 4 })
        // The test expects 6 parts with the default minimum length to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { HamiltonianCarver.split(path, 6, GameRandom(1)) }
    }

    @Test fun qualityRules() {
        fun ok(n: Int, cfg: QualityConfig, vararg s: IntArray) = Quality.accepts(n, s.toList(), cfg)
        val d = QualityConfig()
        // Cells are numbered by row, row * n + col, so on 3x3, cell 4 is the centre and cells 0
        // and 3 are vertical neighbours.
        assertTrue(ok(3, d, intArrayOf(0, 1, 4, 3, 6), intArrayOf(2, 5, 8, 7)))
        // adjacent endpoints 0 and 3
        val adj = arrayOf(intArrayOf(0, 1, 4, 3), intArrayOf(6, 7, 8, 5, 2))
        assertFalse(ok(3, d, *adj))
        assertTrue(ok(3, d.copy(rejectAdjacentEndpoints = false), *adj))
        // all straight rows: too many trivial cells
        val rows = arrayOf(intArrayOf(0, 1, 2), intArrayOf(5, 4, 3), intArrayOf(6, 7, 8))
        // Straight rows have no turns, so the turn floor is set to 0. That way only the
        // trivial-cell limit can reject them.
        assertFalse(ok(3, d.copy(minAvgTurnsPerCell = 0.0), *rows))
        assertTrue(ok(3, d.copy(minAvgTurnsPerCell = 0.0, maxTrivialCellFraction = 1.0), *rows))
        // 50% trivial is allowed, but 2 turns over 16 cells is below the turn floor
        val few = arrayOf(intArrayOf(0, 1, 2, 3), intArrayOf(7, 6, 5, 4), intArrayOf(8, 12, 13, 14), intArrayOf(9, 10, 11, 15))
        assertFalse(ok(4, d, *few))
        assertTrue(ok(4, d.copy(minAvgTurnsPerCell = 0.1), *few))
    }

    @Test fun bucketBoundaries() {
        // The expected limits: below 25 is EASY, 25 up to 45 is MEDIUM, 45 up to 65 is HARD, and
        // 65 and above is EXPERT.
        val b = DifficultyScorer::bucket
        assertEquals(listOf(EASY, MEDIUM, MEDIUM, HARD, HARD, EXPERT),
            listOf(24.999, 25.0, 44.999, 45.0, 64.999, 65.0).map(b))
    }
}
