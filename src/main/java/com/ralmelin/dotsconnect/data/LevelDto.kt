package com.ralmelin.dotsconnect.data

import kotlinx.serialization.Serializable

/** One curated level entry; the puzzle itself is regenerated from [seed] and [size]. */
@Serializable
data class LevelDto(
    val seed: Long,
    val size: Int,
    val colors: Int,
    val score: Double,
    val difficulty: String
)
