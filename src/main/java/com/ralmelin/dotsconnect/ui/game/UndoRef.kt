/*
 * Wraps one view model as a () -> Unit callback.
 */
package com.ralmelin.dotsconnect.ui.game

/** Forwards to [GameViewModel.undo]. */
internal class UndoRef(private val viewModel: GameViewModel) : () -> Unit {
    /**
     * Each invocation delegates once, holding no state of its own.
     */
    override fun invoke() = viewModel.undo()
}
