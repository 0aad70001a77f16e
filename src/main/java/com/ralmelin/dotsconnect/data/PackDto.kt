/*
 * Serializable shape of one pack: a name and its ordered levels.
 */
package com.ralmelin.dotsconnect.data

import kotlinx.serialization.Serializable

@Serializable
data class PackDto(val name: String, val levels: List<LevelDto>)
