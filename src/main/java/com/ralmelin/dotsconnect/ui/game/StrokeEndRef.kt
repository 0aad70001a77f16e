/*
 * Wraps one view model as a () -> Unit stroke-end callback.
 */
package com.ralmelin.dotsconnect.ui.game

/** Forwards to [GameViewModel.onStrokeEnd]. */
internal class StrokeEndRef(private val viewModel: GameViewModel) : () -> Unit {
    /**
     * Takes no position, matching a stroke end that carries no cell.
     */
    override fun invoke() = viewModel.onStrokeEnd()
}
