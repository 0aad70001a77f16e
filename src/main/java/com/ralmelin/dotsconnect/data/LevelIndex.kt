/*
 * Holds the decoded levels_index.json asset, a generator version plus its level packs.
 */
package com.ralmelin.dotsconnect.data

import kotlinx.serialization.Serializable

@Serializable
data class LevelIndex(
    val generatorVersion: Int,
    val packs: List<PackDto>
)
