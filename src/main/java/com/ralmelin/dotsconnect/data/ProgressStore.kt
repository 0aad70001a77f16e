package com.ralmelin.dotsconnect.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persists per-level best move counts and the daily-challenge solve calendar.
 *
 *   best_<pack>_<level>   Int   best (lowest) move count for that level
 *   solved_days           Set<String>   epochDay numbers of solved daily puzzles
 */
class ProgressStore(private val context: Context) {

    data class Settings(
        val haptics: Boolean = true,
        val sound: Boolean = true,
        val colorBlind: Boolean = false,
    )

    /**
     * These names are the stored keys; renaming one orphans existing saved data.
     */
    private object Keys {
        val unlockedCursor = intPreferencesKey("unlocked_cursor")
        val freeHints = intPreferencesKey("free_hints")
        val hapticsEnabled = booleanPreferencesKey("haptics_enabled")
        val soundEnabled = booleanPreferencesKey("sound_enabled")
        val colorBlindMode = booleanPreferencesKey("color_blind_mode")
        fun bestMoves(pack: Int, level: Int) = intPreferencesKey("best_${pack}_$level")
        val solvedDays = stringSetPreferencesKey("solved_days")
        fun timeTrialBest(duration: Int) = intPreferencesKey("tt_best_$duration")
    }

    /** Play-preference toggles, all defaulted on / off-for-colour-blind. */
    val settings: Flow<Settings> = context.dataStore.data.map { p ->
        Settings(
            haptics = p[Keys.hapticsEnabled] ?: true,
            sound = p[Keys.soundEnabled] ?: true,
            colorBlind = p[Keys.colorBlindMode] ?: false,
        )
    }

    /** Most levels solved in a time trial of [durationSec] seconds, 0 if none recorded. */
    fun timeTrialBest(durationSec: Int): Flow<Int> = context.dataStore.data.map { p ->
        p[Keys.timeTrialBest(durationSec)] ?: 0
    }

    suspend fun recordTimeTrial(durationSec: Int, solved: Int) {
        context.dataStore.edit { prefs ->
            val key = Keys.timeTrialBest(durationSec)
            // Only a higher count is kept, so 0 is never written.
            val current = prefs[key] ?: 0
            if (solved > current) {
                prefs[key] = solved
            }
        }
    }

    suspend fun setHaptics(enabled: Boolean) =
        context.dataStore.edit { it[Keys.hapticsEnabled] = enabled }

    suspend fun setSound(enabled: Boolean) =
        context.dataStore.edit { it[Keys.soundEnabled] = enabled }

    suspend fun setColorBlind(enabled: Boolean) =
        context.dataStore.edit { it[Keys.colorBlindMode] = enabled }

    /** (global level cursor = packIndex * packSize + levelIndex of the next unsolved level). */
    val unlockedCursor: Flow<Int> = context.dataStore.data.map { it[Keys.unlockedCursor] ?: 0 }

    val freeHints: Flow<Int> = context.dataStore.data.map { it[Keys.freeHints] ?: INITIAL_FREE_HINTS }

    /**
     * Keys become "<pack>_<level>"; "tt_best_" keys don't match the prefix. Every "best_" value
     * must be an Int or the cast throws.
     */
    val allBest: Flow<Map<String, Int>> = context.dataStore.data.map { prefs ->
        prefs.asMap()
            .filterKeys { it.name.startsWith("best_") }
            .mapKeys { it.key.name.removePrefix("best_") }
            .mapValues { it.value as Int }
    }

    /**
     * Entries that don't parse as a Long are dropped.
     */
    val solvedDays: Flow<Set<Long>> = context.dataStore.data.map { prefs ->
        (prefs[Keys.solvedDays] ?: emptySet()).mapNotNull { it.toLongOrNull() }.toSet()
    }

    /**
     * Null means the level has never been completed.
     */
    fun bestMoves(packIndex: Int, levelIndex: Int): Flow<Int?> =
        context.dataStore.data.map { it[Keys.bestMoves(packIndex, levelIndex)] }

    /** Saves the best score and moves the global unlock cursor past this level if it is behind. */
    suspend fun recordLevelResult(packIndex: Int, levelIndex: Int, moves: Int, packSize: Int) {
        context.dataStore.edit { prefs ->
            val key = Keys.bestMoves(packIndex, levelIndex)
            val current = prefs[key]
            if (current == null || moves < current) prefs[key] = moves
            // For example, pack 2, packSize 20, level 3 gives 43, so the cursor becomes 44.
            // Callers must pass the same packSize each time or indices shift.
            val globalIndex = packIndex * packSize + levelIndex
            val cursor = prefs[Keys.unlockedCursor] ?: 0
            // The cursor only moves forward, so replaying an earlier level never locks later ones.
            if (globalIndex + 1 > cursor) prefs[Keys.unlockedCursor] = globalIndex + 1
        }
    }

    suspend fun recordDailySolved(epochDay: Long) {
        // A set union, so recording the same day twice changes nothing.
        context.dataStore.edit { it[Keys.solvedDays] = (it[Keys.solvedDays] ?: emptySet()) + epochDay.toString() }
    }

    /** Consecutive solved days counting back from [today] (today or yesterday allowed to anchor). */
    fun streak(solved: Set<Long>, today: Long): Int {
        // An unsolved today doesn't break the streak. For example, solved {8, 9} with today 10
        // gives 2.
        var anchor = if (today in solved) today else today - 1
        var count = 0
        while (anchor in solved) { count++; anchor -= 1 }
        return count
    }

    /** Spends one free hint if any are left; returns whether one was spent. */
    suspend fun consumeHint(): Boolean {
        var used = false
        // The read and write run as one atomic edit, so concurrent calls can't spend the same hint
        // twice.
        context.dataStore.edit { prefs ->
            val count = prefs[Keys.freeHints] ?: INITIAL_FREE_HINTS
            if (count > 0) {
                prefs[Keys.freeHints] = count - 1
                used = true
            }
        }
        return used
    }

    suspend fun grantHints(count: Int) {
        context.dataStore.edit {
            // A missing key counts as the initial 5, so the first grant of 3 stores 8.
            val current = it[Keys.freeHints] ?: INITIAL_FREE_HINTS
            it[Keys.freeHints] = current + count
        }
    }

    companion object {
        const val INITIAL_FREE_HINTS = 5
    }
}
