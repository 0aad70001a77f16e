package com.ralmelin.dotsconnect.core.generate

/**
 * Produces a random Hamiltonian path covering every cell. It starts from a boustrophedon
 * and mixes it with backbite moves: an end cell is linked to one of its grid neighbours
 * and the run between that neighbour and the end is reversed.
 */
object HamiltonianCarver {

    /** Returns all [n]×[n] cells (index = r*n+c) in path order. */
    fun carve(n: Int, rng: GameRandom, mixSteps: Int = n * 12 * n): IntArray {
        val nn = n * n
        // Path state: path[0..nn-1] = cell at position p; posIn[cell] = its position.
        val path = IntArray(nn)
        val posIn = IntArray(nn)

        // Initial path: a simple boustrophedon so adjacency always holds before mixing.
        var p = 0
        for (r in 0 until n) {
            // Odd rows run right to left so consecutive cells stay adjacent. For n=3 the order is
            // 0,1,2,5,4,3,6,7,8.
            val cols = if (r % 2 == 0) 0 until n else (n - 1) downTo 0
            for (c in cols) {
                path[p] = r * n + c
                posIn[r * n + c] = p
                p++
            }
        }

        val neigh = IntArray(4)
        repeat(mixSteps) {
            // Pick an end; collect its grid neighbours other than its path neighbour.
            val extendHead = rng.nextInt(2) == 1
            val end = if (extendHead) nn - 1 else 0
            val endCell = path[end]
            // The end's own path neighbour is excluded because linking to it changes nothing.
            val skip = if (extendHead) path[nn - 2] else path[1]

            var nc = 0
            val rr = endCell / n
            val cc = endCell % n
            if (rr > 0 && endCell - n != skip) neigh[nc++] = endCell - n
            if (rr < n - 1 && endCell + n != skip) neigh[nc++] = endCell + n
            if (cc > 0 && endCell - 1 != skip) neigh[nc++] = endCell - 1
            if (cc < n - 1 && endCell + 1 != skip) neigh[nc++] = endCell + 1
            if (nc == 0) return@repeat

            val t = neigh[rng.nextInt(nc)]
            // posIn gives the neighbour's path position in O(1). reverse keeps it the inverse of
            // path.
            val j = posIn[t]
            // Reverse the run between the chosen neighbour and the end.
            if (extendHead) reverse(path, posIn, j + 1, nn - 1) else reverse(path, posIn, 0, j - 1)
        }
        return path
    }

    private fun reverse(path: IntArray, posIn: IntArray, from: Int, to: Int) {
        var a = from
        var b = to
        while (a < b) {
            val t = path[a]; path[a] = path[b]; path[b] = t
            // posIn is updated after the swap so posIn[path[i]] == i holds throughout.
            posIn[path[a]] = a; posIn[path[b]] = b
            a++; b--
        }
    }

    /**
     * Splits a path into [colors] contiguous segments, each at least [minLen] cells long.
     * Random extra cells are distributed among segments so lengths vary.
     */
    fun split(path: IntArray, colors: Int, rng: GameRandom, minLen: Int = 3): List<IntArray> {
        val nn = path.size
        // Every segment needs minLen cells.
        require(colors * minLen <= nn)
        val lengths = IntArray(colors) { minLen }
        var remaining = nn - colors * minLen
        // Leftover cells go to random segments. For example, 25 cells, 5 colors and minLen 3 leave
        // 10 extra.
        while (remaining > 0) {
            lengths[rng.nextInt(colors)]++
            remaining--
        }
        val out = ArrayList<IntArray>(colors)
        var start = 0
        // Consecutive runs are themselves paths and together cover each cell exactly once.
        for (len in lengths) {
            out.add(path.copyOfRange(start, start + len))
            start += len
        }
        return out
    }
}
