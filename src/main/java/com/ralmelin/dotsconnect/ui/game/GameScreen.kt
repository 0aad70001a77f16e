/*
 * Runs one level on screen. It gets a GameViewModel for the mode, collects its UI state, and shows
 * loading, play, a win result or a time-trial result. While playing, the stat row, the canvas
 * board and the undo, restart and hint buttons pass input to the view model. The board is redrawn
 * from the current GameState: grid lines, tinted cells, pipe strokes, then endpoint dots. Two
 * view-model flows become haptic pulses and rewarded-hint requests, and a win runs a one-time
 * feedback effect before offering the next level.
 */
package com.ralmelin.dotsconnect.ui.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralmelin.dotsconnect.core.model.GameState
import com.ralmelin.dotsconnect.core.model.Pos
import com.ralmelin.dotsconnect.ui.AppIcons
import com.ralmelin.dotsconnect.ui.AppScaffold
import com.ralmelin.dotsconnect.ui.AppTopBar
import com.ralmelin.dotsconnect.ui.CircleIconButton
import com.ralmelin.dotsconnect.ui.GlassCard
import com.ralmelin.dotsconnect.ui.GradientButton
import com.ralmelin.dotsconnect.ui.StatBlock
import com.ralmelin.dotsconnect.ui.theme.gold
import com.ralmelin.dotsconnect.ui.theme.indigo
import com.ralmelin.dotsconnect.ui.theme.mint
import com.ralmelin.dotsconnect.ui.theme.outlineSoft
import com.ralmelin.dotsconnect.ui.theme.primaryGradient
import com.ralmelin.dotsconnect.ui.theme.textPrimary
import com.ralmelin.dotsconnect.ui.theme.textSecondary
import kotlinx.coroutines.flow.drop

/** Test tag of the board canvas. */
const val BOARD_TAG = "board"

/** One colour per pipe; LevelGenerator.colorRange goes up to 16 colours. */
private val palette = listOf(
    0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFFFB8C00, 0xFF00ACC1, 0xFFD81B60, 0xFF8E24AA,
    0xFFA1887F, 0xFFC0CA33, 0xFF00897B, 0xFFF48FB1, 0xFF81D4FA, 0xFFECEFF1, 0xFFB39DDB, 0xFF90A4AE,
).map { Color(it) }

/** Plays one level of [mode]; [onProgress] runs once for each win. */
@Composable
fun GameScreen(
    mode: GameMode,
    title: String,
    colorBlind: Boolean,
    haptics: Boolean,
    onNextLevel: (() -> Unit)?,
    onBack: () -> Unit,
    onProgress: () -> Unit = {},
    onRequestRewardedHints: () -> Unit,
) {
    // viewModel() returns the instance already stored for this owner if there is one. The factory
    // built from mode is used only when a new instance must be created.
    val viewModel: GameViewModel = viewModel(factory = GameViewModel.factory(mode))
    val state by viewModel.uiState.collectAsState()
    val hapticFeedback = LocalHapticFeedback.current

    // Both flows are counters: only values after the current one are new events.
    LaunchedEffect(viewModel, haptics) {
        // drop(1) discards the first value collected, so entering composition does not fire a
        // pulse. Keying on haptics restarts collection when the setting changes. With haptics off,
        // events are still consumed but do nothing.
        viewModel.cutEvents.drop(1).collect {
            if (haptics) hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }
    // Keyed only on the view model. Each value after the first asks the host for rewarded hints,
    // using the callback captured when this effect launched.
    LaunchedEffect(viewModel) { viewModel.outOfHints.drop(1).collect { onRequestRewardedHints() } }

    AppScaffold {
        Column(Modifier.fillMaxSize()) {
            AppTopBar(title, onBack)
            // Reading the state into a local val lets the branches below smart-cast it, which a
            // delegated property does not allow.
            when (val s = state) {
                GameUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = indigo)
                }
                is GameUiState.Playing -> Playing(s, viewModel, colorBlind, haptics)
                is GameUiState.Won -> {
                    // Keyed on the Won value, so the effect runs once per distinct win and not on
                    // every recomposition. The WinFeedbackEffect object is the effect's body.
                    LaunchedEffect(s, WinFeedbackEffect(haptics, hapticFeedback, onProgress))
                    Result(
                        headline = if (s.perfect) "Perfect!" else "Solved!",
                        detail = "${s.moves} moves",
                        onNextLevel = onNextLevel.takeIf { s.hasNext },
                        onBack = onBack,
                    )
                }
                is GameUiState.TimeTrialOver -> Result(
                    headline = if (s.isNewBest) "New best!" else "Time's up!",
                    detail = "${s.levelsSolved} boards solved",
                    onNextLevel = null,
                    onBack = onBack,
                )
            }
        }
    }
}

/**
 * A stat row, then the board, then three round control buttons.
 */
@Composable
private fun Playing(s: GameUiState.Playing, viewModel: GameViewModel, colorBlind: Boolean, haptics: Boolean) {
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            StatBlock("${s.game.moves}", "Moves")
            StatBlock("${s.hintsLeft}", "Hints")
            // secondsLeft is non-null only in time trial, so the Time and Solved blocks appear
            // only there.
            if (s.secondsLeft != null) {
                StatBlock("${s.secondsLeft}s", "Time")
                StatBlock("${s.solvedCount}", "Solved")
            }
        }
        Board(s.game, colorBlind, haptics, viewModel)
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            // Each handler is remembered per view model, so recompositions keep passing the same
            // handler objects.
            CircleIconButton(AppIcons.undo, "Undo", size = 52.dp, onClick = remember(viewModel) { UndoRef(viewModel) })
            CircleIconButton(AppIcons.restart, "Restart", size = 52.dp, onClick = remember(viewModel) { RestartRef(viewModel) })
            CircleIconButton(AppIcons.hint, "Hint", size = 52.dp, onClick = remember(viewModel) { HintRef(viewModel) })
        }
    }
}

@Composable
private fun Board(game: GameState, colorBlind: Boolean, haptics: Boolean, viewModel: GameViewModel) {
    // n is the number of cells along each side of the square board.
    val n = game.level.size
    val hapticFeedback = LocalHapticFeedback.current
    val textMeasurer = rememberTextMeasurer()
    // One handler per level: a new instance would restart the gesture in progress.
    val input = remember(game.level.id, haptics) {
        BoardCanvasPointerInput(
            n, StrokeStartRef(viewModel), StrokeMoveRef(viewModel), StrokeEndRef(viewModel), haptics, hapticFeedback,
        )
    }
    // The pointer handler restarts on the same keys as the remembered input above: level id and
    // haptics.
    Canvas(Modifier.fillMaxWidth().aspectRatio(1f).testTag(BOARD_TAG).pointerInput(game.level.id, haptics, input)) {
        // The canvas is square, so one cell is width / n. For example, 300 px wide with n = 5
        // gives 60 px cells.
        val cell = size.width / n
        // Cell centre in pixels. With 60 px cells, row 1, column 2 lands at (150, 90).
        fun center(p: Pos) = Offset((p.col + 0.5f) * cell, (p.row + 0.5f) * cell)
        // 0..n is inclusive, so n + 1 lines are drawn each way, and the outer border is included.
        for (i in 0..n) {
            drawLine(outlineSoft, Offset(i * cell, 0f), Offset(i * cell, size.height))
            drawLine(outlineSoft, Offset(0f, i * cell), Offset(size.width, i * cell))
        }
        // A path's index is its colour and selects the palette entry, so colour indices must stay
        // below the palette's 16 entries. Every occupied cell gets an 18% tint.
        game.paths.forEachIndexed { color, path ->
            for (p in path) {
                drawRect(palette[color].copy(alpha = 0.18f), Offset(p.col * cell, p.row * cell), Size(cell, cell))
            }
            // A single-cell path has no segment, so only its tint shows.
            if (path.size > 1) {
                val pipe = Path().apply {
                    moveTo(center(path[0]).x, center(path[0]).y)
                    for (p in path.drop(1)) lineTo(center(p).x, center(p).y)
                }
                // Round caps and joins give rounded corners. The width is 34% of a cell, so 20.4
                // px for 60 px cells.
                drawPath(pipe, palette[color], style = Stroke(cell * 0.34f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
        }
        // Dots are drawn after the pipes, so they sit on top. Their radius equals the stroke
        // width, so a dot is twice as wide as its pipe.
        game.level.endpoints.forEachIndexed { color, (a, b) ->
            for (p in listOf(a, b)) {
                drawCircle(palette[color], cell * 0.34f, center(p))
                // Each dot gets its 1-based colour number, so colour 0 is labelled "1".
                if (colorBlind) {
                    val label = textMeasurer.measure(
                        "${color + 1}",
                        TextStyle(color = Color.Black, fontSize = (cell * 0.3f).toSp(), fontWeight = FontWeight.Bold),
                    )
                    // Moving back by half the measured text size centres the label on the dot.
                    drawText(label, topLeft = center(p) - Offset(label.size.width / 2f, label.size.height / 2f))
                }
            }
        }
    }
}

/**
 * Shared by the win and time-trial end states. The gradient Next button appears only when a
 * handler is given, and the Back card always appears.
 */
@Composable
private fun Result(headline: String, detail: String, onNextLevel: (() -> Unit)?, onBack: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(AppIcons.star, contentDescription = null, tint = gold, modifier = Modifier.size(64.dp))
        Text(headline, color = textPrimary, style = MaterialTheme.typography.headlineMedium)
        Text(detail, color = textSecondary, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(28.dp))
        if (onNextLevel != null) {
            GradientButton("Next level", primaryGradient, onClick = onNextLevel)
            Spacer(Modifier.height(14.dp))
        }
        GlassCard(Modifier.fillMaxWidth(), onClick = onBack) {
            Text("Back", Modifier.fillMaxWidth().padding(16.dp), color = mint, style = MaterialTheme.typography.titleMedium)
        }
    }
}
