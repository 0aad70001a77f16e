package com.ralmelin.dotsconnect.core

import com.ralmelin.dotsconnect.core.solve.Solver
import org.junit.Assert.*
import org.junit.Test

class SolverTest {
    @Test fun uniqueSolution() {
        // 3x3, pairs 0-6 and 1-4: the direct 1->4 step finishes every pipe but leaves cells empty
        val r = Solver(3, listOf(0 to 6, 1 to 4)).solve()
        assertEquals(1, r.solutionCount); assertFalse(r.capped)
        assertEquals(listOf(listOf(0, 3, 6), listOf(1, 2, 5, 8, 7, 4)), r.solution)
    }

    @Test fun severalSolutionsStopAtTwoAndNodeCap() {
        assertEquals(2, Solver.fromLevel(L3).solve().solutionCount) // L3 has exactly two
        // one colour (0,0)->(3,0) on 4x4 has 8 Hamiltonian paths
        val r = Solver(4, listOf(0 to 12)).solve()
        assertEquals(2, r.solutionCount); assertFalse(r.capped); assertNotNull(r.solution)
        val c = Solver(4, listOf(0 to 12), nodeCap = 1).solve()
        assertTrue(c.capped); assertEquals(0, c.solutionCount); assertNull(c.solution)
    }

    @Test fun unsolvable() {
        // crossing pairs on 2x2: dead at once; 3x3 corner to its neighbour: parity forbids filling
        for (r in listOf(Solver(2, listOf(0 to 3, 1 to 2)).solve(), Solver(3, listOf(0 to 1)).solve())) {
            assertEquals(0, r.solutionCount); assertNull(r.solution); assertFalse(r.capped)
        }
    }
}
