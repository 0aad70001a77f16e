package com.ralmelin.dotsconnect.ui.game

import com.ralmelin.dotsconnect.core.model.GameState

/** What a game screen shows, as published by [GameViewModel]. */
sealed interface GameUiState {
    data object Loading : GameUiState

    /** [secondsLeft] is null outside time trial. */
    data class Playing(
        val game: GameState,
        val hintsLeft: Int,
        val secondsLeft: Int?,
        val solvedCount: Int,
    ) : GameUiState

    data class Won(val state: GameState, val moves: Int, val perfect: Boolean, val hasNext: Boolean) : GameUiState

    data class TimeTrialOver(val levelsSolved: Int, val isNewBest: Boolean) : GameUiState
}
