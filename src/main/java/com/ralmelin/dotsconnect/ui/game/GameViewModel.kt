/*
 * Turns player gestures into GameEngine transitions and publishes the result as one GameUiState
 * flow, plus two counter flows that the UI can watch for one-off cues. Levels come from the
 * repository, the daily challenge or the time-trial generator, depending on the mode. The hint
 * count from the progress store and the countdown's secondsLeft are merged into the Playing state
 * by refreshPlaying, which does nothing in any other state. When a board is complete, the current
 * stroke is ended and onWin either records progress and shows Won, or, in a time trial, loads the
 * next level.
 */
package com.ralmelin.dotsconnect.ui.game

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.ralmelin.dotsconnect.DotsApp
import com.ralmelin.dotsconnect.core.model.GameEngine
import com.ralmelin.dotsconnect.core.model.GameState
import com.ralmelin.dotsconnect.core.model.Pos
import com.ralmelin.dotsconnect.data.DailyChallenge
import com.ralmelin.dotsconnect.data.TimeTrialLevels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Drives one game screen; what happens on win depends on the GameMode. */
class GameViewModel(app: Application, private val mode: GameMode) : AndroidViewModel(app) {

    private val repo = (app as DotsApp).levelRepository
    private val progress = (app as DotsApp).progressStore

    private val _uiState = MutableStateFlow<GameUiState>(GameUiState.Loading)
    val uiState = _uiState.asStateFlow()

    // Incremented each time a stroke cuts another color's path.
    private val _cutEvents = MutableStateFlow(0)
    val cutEvents = _cutEvents.asStateFlow()

    // Incremented when a hint is requested with none left.
    private val _outOfHints = MutableStateFlow(0)
    val outOfHints = _outOfHints.asStateFlow()

    private var hintsLeft: Int = 0
    private var secondsLeft: Int? = null
    private var solvedCount = 0

    /**
     * These three start together; if hints arrive before a level is loaded, they are only stored
     * and then picked up when loadLevel builds Playing.
     */
    init {
        viewModelScope.launch {
            progress.freeHints.collect {
                hintsLeft = it
                refreshPlaying()
            }
        }
        viewModelScope.launch { loadLevel() }
        if (mode is GameMode.TimeTrial) startCountdown(mode.durationSec)
    }

    private suspend fun loadLevel() {
        _uiState.value = GameUiState.Loading
        val level = withContext(Dispatchers.Default) {
            when (mode) {
                is GameMode.Campaign -> repo.level(mode.pack, mode.level)
                is GameMode.Daily -> DailyChallenge.levelFor(mode.epochDay)
                is GameMode.TimeTrial -> TimeTrialLevels.levelFor(mode.runSeed, solvedCount)
            }
        }
        // A time trial whose clock ran out while this level was generated stays over.
        if (_uiState.value is GameUiState.TimeTrialOver) return
        // Takes the latest hint, clock and solved values, so ticks that arrived during Loading are
        // not lost.
        _uiState.value = GameUiState.Playing(GameState(level), hintsLeft, secondsLeft, solvedCount)
    }

    // --- Time trial clock ---

    private fun startCountdown(durationSec: Int) {
        secondsLeft = durationSec
        viewModelScope.launch {
            // A null clock counts as expired, and a duration of zero or less ends the trial at
            // once; with 60 it ticks 60 times down to 0.
            while ((secondsLeft ?: 0) > 0) {
                delay(1000)
                secondsLeft = (secondsLeft ?: 1) - 1
                // During Loading or Won only secondsLeft changes; the screen shows it once Playing
                // returns.
                if (_uiState.value is GameUiState.Playing) refreshPlaying()
            }
            finishTimeTrial()
        }
    }

    private suspend fun finishTimeTrial() {
        // The cast holds because startCountdown is only called in TimeTrial mode.
        val duration = (mode as GameMode.TimeTrial).durationSec
        // The old best is read before the new result is recorded; with a previous best of 4,
        // solving 5 gives isNewBest true and solving 4 gives false.
        val prevBest = progress.timeTrialBest(duration).first()
        progress.recordTimeTrial(duration, solvedCount)
        _uiState.value = GameUiState.TimeTrialOver(
            levelsSolved = solvedCount,
            isNewBest = solvedCount > prevBest,
        )
    }

    private fun playing(): GameUiState.Playing? = _uiState.value as? GameUiState.Playing

    private fun refreshPlaying() = playing()?.let {
        _uiState.value = it.copy(hintsLeft = hintsLeft, secondsLeft = secondsLeft, solvedCount = solvedCount)
    }

    // --- Gesture intents ---

    private fun update(transform: (GameState) -> GameState?) {
        // Gestures are ignored outside Playing, and a null result from the engine means no change.
        val p = playing() ?: return
        val next = transform(p.game) ?: return
        _uiState.value = p.copy(game = next)
        // The completed game is shown first, then onWin replaces it with Won or Loading.
        if (next.isComplete) onWin(GameEngine.endDrag(next))
    }

    fun onStrokeStart(pos: Pos) = update { GameEngine.startDrag(it, pos) }

    fun onStrokeMove(pos: Pos) = update { state ->
        val next = GameEngine.dragTo(state, pos)
        // If dragTo returns the same instance, nothing moved, so the cut scan is skipped.
        if (next !== state) {
            val cut = state.paths.indices.any { i ->
                // a path of another color got shorter, so the stroke cut it
                val color = state.activeColor
                (color == null || i != color) && next.paths[i].size < state.paths[i].size
            }
            if (cut) _cutEvents.value = _cutEvents.value + 1
        }
        next
    }

    fun onStrokeEnd() = update { GameEngine.endDrag(it) }

    fun undo() = update { GameEngine.undo(it) }

    fun restart() = update { GameEngine.restart(it) }

    fun hint() {
        val p = playing() ?: return
        // With no colour to hint, nothing is spent.
        val color = GameEngine.hintColor(p.game) ?: return
        viewModelScope.launch {
            // update reads the state again after consumeHint finishes, so the hint applies to the
            // board as it is then.
            if (progress.consumeHint()) update { GameEngine.applyHint(it, color) }
            else _outOfHints.value = _outOfHints.value + 1
        }
    }

    private fun onWin(state: GameState) {
        // Perfect means one move per colour, for example 5 colours in 5 moves.
        val perfect = state.moves == state.level.colorCount
        when (val m = mode) {
            is GameMode.Campaign -> {
                viewModelScope.launch {
                    progress.recordLevelResult(m.pack, m.level, state.moves, repo.pack(m.pack).levels.size)
                }
                // Level indices start at zero, so level 9 of a 10-level pack gives 10 < 10, which
                // is false.
                _uiState.value = GameUiState.Won(state, state.moves, perfect, hasNext = m.level + 1 < repo.pack(m.pack).levels.size)
            }
            is GameMode.Daily -> {
                viewModelScope.launch { progress.recordDailySolved(m.epochDay) }
                _uiState.value = GameUiState.Won(state, state.moves, perfect, hasNext = false)
            }
            is GameMode.TimeTrial -> {
                // The count goes up before loading, so the generator gets the next index and the
                // new Playing state shows the new total.
                solvedCount++
                viewModelScope.launch { loadLevel() }
            }
        }
    }

    companion object {
        /**
         * The factory keeps the mode and takes the Application from the creation extras, because
         * the default factory cannot pass a mode.
         */
        fun factory(mode: GameMode): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    val app = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application
                    return GameViewModel(app, mode) as T
                }
            }
    }
}
