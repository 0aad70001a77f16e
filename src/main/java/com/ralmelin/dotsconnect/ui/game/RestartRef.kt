/*
 * Wraps one view model as a () -> Unit callback.
 */
package com.ralmelin.dotsconnect.ui.game

/** Forwards to [GameViewModel.restart]. */
internal class RestartRef(private val viewModel: GameViewModel) : () -> Unit {
    /**
     * Nothing is stored between calls, so each call simply delegates.
     */
    override fun invoke() = viewModel.restart()
}
