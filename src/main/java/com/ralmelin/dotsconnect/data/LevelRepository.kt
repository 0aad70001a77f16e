package com.ralmelin.dotsconnect.data

import android.content.Context
import com.ralmelin.dotsconnect.core.generate.LevelGenerator
import com.ralmelin.dotsconnect.core.model.Level
import kotlinx.serialization.json.Json

/**
 * Loads the curated level packs bundled in assets and re-derives each [Level]
 * on demand from its seed.
 */
class LevelRepository(private val context: Context) {

    /**
     * Read and parsed once, on first access; a missing or malformed asset throws there.
     */
    val index: LevelIndex by lazy {
        val text = context.assets.open("levels_index.json")
            .bufferedReader()
            .use { it.readText() }
        Json.decodeFromString(LevelIndex.serializer(), text)
    }

    fun getPackCount(): Int = index.packs.size

    fun pack(packIndex: Int): PackDto = index.packs[packIndex]

    /**
     * Re-generates the [Level] for [levelIndex] of [packIndex] from its stored seed.
     * Throws if the seed fails to regenerate a level.
     */
    fun level(packIndex: Int, levelIndex: Int): Level {
        // Out-of-range pack or level indices throw IndexOutOfBoundsException.
        val dto = index.packs[packIndex].levels[levelIndex]
        // A null result becomes an IllegalStateException through error().
        val generated = LevelGenerator.generate(seed = dto.seed, size = dto.size)
            ?: error("curated seed ${dto.seed} (size ${dto.size}) failed to regenerate")
        return generated.level.copy(id = levelId(packIndex, levelIndex))
    }

    companion object {
        /**
         * Ids are positional: pack 2, level 5 is "p2-l5", so reordering the index changes them.
         */
        fun levelId(packIndex: Int, levelIndex: Int): String = "p$packIndex-l$levelIndex"
    }
}
