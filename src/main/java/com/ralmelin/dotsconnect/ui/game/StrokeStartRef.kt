/*
 * Wraps one view model as a (Pos) -> Unit stroke callback.
 */
package com.ralmelin.dotsconnect.ui.game

import com.ralmelin.dotsconnect.core.model.Pos

/** Forwards to [GameViewModel.onStrokeStart]. */
internal class StrokeStartRef(private val viewModel: GameViewModel) : (Pos) -> Unit {
    /**
     * The starting cell is passed on as received, without validation here.
     */
    override fun invoke(pos: Pos) = viewModel.onStrokeStart(pos)
}
