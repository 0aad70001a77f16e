package com.ralmelin.dotsconnect.ui.game

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import kotlinx.coroutines.CoroutineScope

/**
 * Body of the win-state effect: fires a confirm haptic if [hapticsEnabled],
 * then calls [onWinRecorded].
 */
internal class WinFeedbackEffect(
    private val hapticsEnabled: Boolean,
    private val haptics: HapticFeedback,
    private val onWinRecorded: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The haptic is triggered before onWinRecorded runs. With haptics disabled, only the
        // callback is called.
        if (hapticsEnabled) haptics.performHapticFeedback(HapticFeedbackType.Confirm)
        onWinRecorded()
    }
}
