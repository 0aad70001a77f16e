package com.ralmelin.dotsconnect.core.model

/**
 * A generated level.
 *
 * @param solution one path per color, ordered from endpoint A to endpoint B.
 */
data class Level(
    val id: String,
    val size: Int,                       // n for an n×n grid
    val endpoints: List<Pair<Pos, Pos>>, // color index -> (A, B) endpoints
    val solution: List<List<Pos>>,       // color index -> ordered full path A..B
    val seed: Long,
    val difficulty: Difficulty,
    val difficultyScore: Double,
) {
    /**
     * One color per endpoint pair.
     */
    val colorCount: Int get() = endpoints.size

    /** Endpoint color at [pos], or null if [pos] is not an endpoint. */
    fun endpointColorAt(pos: Pos): Int? {
        // Linear scan over colors; if a cell appeared in two pairs, the lowest color index would
        // be returned.
        for (i in endpoints.indices) {
            val (a, b) = endpoints[i]
            if (pos == a || pos == b) return i
        }
        return null
    }
}
