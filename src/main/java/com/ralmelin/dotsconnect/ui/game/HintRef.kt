/*
 * Wraps one view model as a () -> Unit callback.
 */
package com.ralmelin.dotsconnect.ui.game

/** Forwards to [GameViewModel.hint]. */
internal class HintRef(private val viewModel: GameViewModel) : () -> Unit {
    /**
     * Every call reaches the view model given at construction.
     */
    override fun invoke() = viewModel.hint()
}
