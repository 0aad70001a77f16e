/*
 * Wraps one view model as a (Pos) -> Unit stroke callback.
 */
package com.ralmelin.dotsconnect.ui.game

import com.ralmelin.dotsconnect.core.model.Pos

/** Forwards to [GameViewModel.onStrokeMove]. */
internal class StrokeMoveRef(private val viewModel: GameViewModel) : (Pos) -> Unit {
    /**
     * The cell is passed on unchanged, with no bounds check here.
     */
    override fun invoke(pos: Pos) = viewModel.onStrokeMove(pos)
}
