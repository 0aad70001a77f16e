/*
 * Grid cell coordinates, with orthogonal adjacency and Manhattan distance between cells.
 */
package com.ralmelin.dotsconnect.core.model

import kotlin.math.abs

/** A grid cell. */
data class Pos(val row: Int, val col: Int) {
    /**
     * Diagonal neighbors sum to 2 and the same cell to 0, so both return false.
     */
    fun isAdjacent(other: Pos): Boolean =
        abs(row - other.row) + abs(col - other.col) == 1

    fun manhattan(other: Pos): Int = abs(row - other.row) + abs(col - other.col)
}
