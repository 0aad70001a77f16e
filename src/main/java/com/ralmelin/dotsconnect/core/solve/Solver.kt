package com.ralmelin.dotsconnect.core.solve

import com.ralmelin.dotsconnect.core.model.Level
import com.ralmelin.dotsconnect.core.model.Pos

/**
 * Backtracking solver for Dots & Flows.
 *
 * Repeatedly applies forced moves (colors with exactly one legal move),
 * prunes with a viability check, then branches on the unfinished color with
 * the fewest legal moves. Counting stops at two solutions, which is enough to
 * tell whether a puzzle has a unique solution.
 */
internal class Solver(
    private val n: Int,
    endpoints: List<Pair<Int, Int>>,
    private val nodeCap: Int = 250_000,
) {
    private val n2 = n * n
    private val k = endpoints.size

    private val grid = IntArray(n2) { EMPTY }
    private val heads = IntArray(k)
    private val targets = IntArray(k)
    private val done = BooleanArray(k)
    private val paths = Array(k) { ArrayList<Int>(n2) }

    // headAt[cell] / targetAt[cell] hold the color whose current head / target
    // sits on that cell, or -1.
    private val headAt = IntArray(n2) { -1 }
    private val targetAt = IntArray(n2) { -1 }
    // Number of empty cells, maintained incrementally by applyMove/undoMove.
    private var emptyCount = n2

    private val neighbors: Array<IntArray> = Array(n2) { c ->
        val r = c / n
        val col = c % n
        buildList {
            if (r > 0) add(c - n)
            if (r < n - 1) add(c + n)
            if (col > 0) add(c - 1)
            if (col < n - 1) add(c + 1)
        }.toIntArray()
    }

    private var solutions = 0
    private var firstSolution: List<List<Int>>? = null
    private var nodes = 0
    private var capped = false

    init {
        // Color masks are Int values with bit c for color c, so the color count must stay inside
        // the Int's bits.
        require(k <= 30) { "bitmask pruning supports at most 30 colors" }
        for ((c, ends) in endpoints.withIndex()) {
            val (h, t) = ends
            heads[c] = h; targets[c] = t
            paths[c].add(h)
            // Both endpoints are stamped with the color so other colors can never step onto them;
            // the owner reaches its target only through the targets[c] check in legalMoves.
            grid[h] = c; grid[t] = c
            headAt[h] = c
            targetAt[t] = c
            // Each color's two endpoint cells are non-empty from the start, so a 5x5 board with 3
            // colors starts with 25 - 6 = 19 empty cells.
            emptyCount -= 2
        }
    }

    fun solve(): SolveResult {
        search()
        return SolveResult(
            solutions,
            firstSolution,
            nodes,
            backtracks,
            forcedMoves,
            totalMoves,
            capped,
        )
    }

    private var backtracks = 0
    private var forcedMoves = 0
    private var totalMoves = 0

    // ── Search ──────────────────────────────────────────────────────────────

    // Single reusable buffer for collecting legal moves — never allocated per call.
    private val moveBuf = IntArray(4)

    private fun legalMoves(c: Int): Int {
        var cnt = 0
        val h = heads[c]
        for (nb in neighbors[h]) {
            // The target cell is not EMPTY in grid, so it is admitted as a move only for its own
            // color.
            if (grid[nb] == EMPTY || nb == targets[c]) moveBuf[cnt++] = nb
        }
        return cnt
    }

    private fun applyMove(c: Int, cell: Int) {
        headAt[heads[c]] = -1
        // Reaching the target leaves grid and emptyCount alone, because the target cell was
        // already marked and counted during setup.
        if (cell == targets[c]) {
            done[c] = true
        } else {
            grid[cell] = c
            headAt[cell] = c
            emptyCount--
        }
        heads[c] = cell
        paths[c].add(cell)
    }

    private fun undoMove(c: Int) {
        val cell = paths[c].removeAt(paths[c].size - 1)
        if (cell == targets[c]) {
            done[c] = false
        } else {
            grid[cell] = EMPTY
            headAt[cell] = -1
            emptyCount++
        }
        // paths[c] always keeps its starting endpoint, since undo only pops cells added by
        // applyMove, so last() is safe here.
        heads[c] = paths[c].last()
        headAt[heads[c]] = c
    }

    private fun allDone() = done.all { it }

    private fun search() {
        if (capped || solutions >= 2) return
        nodes++
        if (nodes > nodeCap) { capped = true; return }

        // Phase 1: chase every forced move to a fixed point.
        // appliedColors pre-allocated once per node — reused across all iterations.
        var appliedCount = 0
        // Forced moves at one node are bounded by n2: at most one per empty cell plus one
        // finishing move per color.
        val appliedColors = IntArray(n2)

        while (!allDone()) {
            var forcedColor = -1
            var forcedCell = -1
            var dead = false
            for (c in 0 until k) {
                if (done[c]) continue
                val cnt = legalMoves(c)
                if (cnt == 0) { dead = true; break }
                // Only the first forced color is applied, but the loop keeps scanning so a stuck
                // color is still caught as dead.
                if (cnt == 1 && forcedColor == -1) { forcedColor = c; forcedCell = moveBuf[0] }
            }
            if (dead) { unwind(appliedCount, appliedColors); return }
            if (forcedColor == -1) break
            applyMove(forcedColor, forcedCell)
            appliedColors[appliedCount++] = forcedColor
            forcedMoves++
            totalMoves++
        }

        if (allDone()) {
            // Every path is finished; it only counts as a solution if no cell is left empty.
            if (emptyCount == 0) recordSolution()
            // Every exit from this node undoes its forced moves, so the caller sees the state it
            // had before the call.
            unwind(appliedCount, appliedColors)
            return
        }

        // Phase 2 pruning: any path part that can no longer reach its own target
        // means this subtree has no completion.
        if (!viable()) { unwind(appliedCount, appliedColors); return }

        // Phase 3: branch on the uncompleted color with fewest moves (0 handled as dead above).
        var branchColor = -1
        // Any color can have at most 4 moves, so 5 means the first unfinished color is always
        // picked. Once forced moves reach a fixed point, every unfinished color has at least 2
        // moves.
        var branchCount = 5
        for (c in 0 until k) {
            if (done[c]) continue
            val cnt = legalMoves(c)
            if (cnt < branchCount) { branchCount = cnt; branchColor = c }
        }
        // Snapshot moveBuf before recursing — the next legalMoves call in search() overwrites it.
        val nb = legalMoves(branchColor)
        val branchMoves = IntArray(nb) { moveBuf[it] }
        for (cell in branchMoves) {
            applyMove(branchColor, cell)
            totalMoves++
            search()
            undoMove(branchColor)
            backtracks++
            if (capped || solutions >= 2) break
        }
        unwind(appliedCount, appliedColors)
    }

    private fun unwind(appliedCount: Int, appliedColors: IntArray) {
        // Moves are undone in reverse order because undoMove pops the last cell of that color's
        // path.
        for (i in appliedCount - 1 downTo 0) undoMove(appliedColors[i])
    }

    private fun recordSolution() {
        solutions++
        if (solutions == 1) firstSolution = paths.map { it.toList() }
    }

    // ── Viability: local degree check + empty-component reachability ────────
    //
    // viable() runs once per DFS node, so its scratch arrays live on the solver
    // instead of being reallocated per call.

    // compStamp[cell] == stamp means "visited during the current call"; bumping
    // the stamp each call avoids clearing the array.
    private val compOf = IntArray(n2) { -1 }
    private val compStamp = IntArray(n2) { -1 }
    private val bfsQueue = IntArray(n2) // capacity n2: each cell visited at most once per call
    private var stamp = 0

    private fun viable(): Boolean {
        // (a) Every empty cell needs at least two usable neighbours to be passed
        // through: an empty cell, the head of an unfinished color, or the target
        // of an unfinished color whose head isn't already on it.
        for (c in 0 until n2) {
            if (grid[c] != EMPTY) continue
            var a = 0
            for (nb in neighbors[c]) {
                if (grid[nb] == EMPTY) { a++; continue }
                val hc = headAt[nb]
                if (hc != -1 && !done[hc]) a++
                val tc = targetAt[nb]
                if (tc != -1 && !done[tc] && heads[tc] != nb) { a++; continue }
            }
            // An empty cell must be entered and also left by some path, so it needs at least two
            // usable neighbours.
            if (a < 2) return false
        }

        // (b) Empty cells grouped by 4-adjacency, via BFS flood fill. Each
        // component must touch both the head and the target of some unfinished
        // color, otherwise nothing can ever fill it.
        //
        // compStamp/compOf are shared across components within one call — no reset
        // between components, only one BFS needs queue room at a time (capacity n2).
        stamp++
        val s = stamp
        var numComp = 0
        for (start in 0 until n2) {
            if (grid[start] != EMPTY || compStamp[start] == s) continue
            var head = 0; var tail = 0
            bfsQueue[tail++] = start; compStamp[start] = s; compOf[start] = numComp
            while (head < tail) {
                val cur = bfsQueue[head++]
                for (nb in neighbors[cur]) {
                    if (grid[nb] == EMPTY && compStamp[nb] != s) {
                        compStamp[nb] = s; compOf[nb] = numComp
                        bfsQueue[tail++] = nb
                    }
                }
            }
            numComp++
        }
        // With no empty cells left, no component can fail the checks below.
        if (numComp == 0) return true

        // Which colors can currently touch each empty component (by head or target).
        val headAdj = IntArray(numComp)
        val targetAdj = IntArray(numComp)
        for (c in 0 until k) {
            if (done[c]) continue
            val bit = 1 shl c
            for (nb in neighbors[heads[c]]) {
                if (grid[nb] == EMPTY && compStamp[nb] == s) headAdj[compOf[nb]] = headAdj[compOf[nb]] or bit
            }
            for (nb in neighbors[targets[c]]) {
                if (grid[nb] == EMPTY && compStamp[nb] == s) targetAdj[compOf[nb]] = targetAdj[compOf[nb]] or bit
            }
        }
        // Every component must be touched by both ends of at least one color.
        // routable = union of colors that can cross some component from head to target.
        var routable = 0
        for (i in 0 until numComp) {
            val both = headAdj[i] and targetAdj[i]
            if (both == 0) return false
            routable = routable or both
        }

        // Every unfinished color must either sit next to its target or be
        // routable through some empty component.
        for (c in 0 until k) {
            if (done[c]) continue
            val adjTarget = neighbors[heads[c]].any { it == targets[c] }
            // The infix `and` binds tighter than `==`, so this tests whether bit c is clear in
            // routable.
            if (!adjTarget && routable and (1 shl c) == 0) return false
        }
        return true
    }

    companion object {
        private const val EMPTY = -1

        fun fromLevel(level: Level, nodeCap: Int = 250_000): Solver {
            val n = level.size
            return Solver(
                n,
                level.endpoints.map { (a, b) -> a.row * n + a.col to b.row * n + b.col },
                nodeCap,
            )
        }
    }
}
