/*
 * Builds the app's home screen from two progress flows in ProgressStore: the unlocked-level cursor
 * and the set of solved daily-puzzle days. The cursor is a single flat level index, split into a
 * zero-based pack and level for the Continue card. The solved days drive the Daily tile's subtitle
 * and the streak count. Each card and tile forwards its tap to a navigation callback passed in by
 * the caller, so the screen keeps no state of its own beyond collected flows and scroll position.
 */
package com.ralmelin.dotsconnect.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralmelin.dotsconnect.DotsApp
import com.ralmelin.dotsconnect.data.ProgressStore
import com.ralmelin.dotsconnect.ui.AppIcons
import com.ralmelin.dotsconnect.ui.AppScaffold
import com.ralmelin.dotsconnect.ui.GlassCard
import com.ralmelin.dotsconnect.ui.theme.indigo
import com.ralmelin.dotsconnect.ui.theme.inkCardHigh
import com.ralmelin.dotsconnect.ui.theme.coral
import com.ralmelin.dotsconnect.ui.theme.mint
import com.ralmelin.dotsconnect.ui.theme.primaryGradient
import com.ralmelin.dotsconnect.ui.theme.textPrimary
import com.ralmelin.dotsconnect.ui.theme.textSecondary

import kotlinx.coroutines.flow.map
import java.time.LocalDate

/**
 * Number of levels per pack, used to split the flat cursor. For example, cursor 257 gives pack 257
 * / 100 = 2 and level 257 % 100 = 57, shown as Pack 3, Level 58.
 */
private const val PACK_SIZE = 100

@Composable
fun HomeScreen(
    progressStore: ProgressStore,
    onPlay: (pack: Int, level: Int) -> Unit,
    onLevels: () -> Unit,
    onDaily: () -> Unit,
    onTimeTrial: () -> Unit,
    onSettings: () -> Unit,
) {
    // The cast requires the application class to be DotsApp; any other Application type throws
    // ClassCastException here.
    val repo = (LocalContext.current.applicationContext as DotsApp).levelRepository
    // Once every shipped level is solved the stored cursor is past the last one, so Continue stays
    // on the last level, as LevelSelectScreen clamps the cursor to the last pack.
    val lastLevel = remember { (repo.getPackCount() * PACK_SIZE - 1).coerceAtLeast(0) }
    // The mapped flow is remembered so recomposition reuses the same Flow and collectAsState does
    // not restart collection. With 8 packs, lastLevel is 799, so a stored cursor of 800 maps to
    // 799 (pack 7, level 99). Until the store emits, the initial 0 shows Pack 1, Level 1.
    val cursor by remember { progressStore.unlockedCursor.map { it.coerceAtMost(lastLevel) } }
        .collectAsState(initial = 0)
    // Solved days are epoch-day numbers. Before the first emission the set is empty, so the streak
    // is computed from no days and the Daily tile shows no completion.
    val solvedDays by progressStore.solvedDays.collectAsState(initial = emptySet())
    // Read on every recomposition in the system default time zone and not remembered. A change of
    // day is picked up only when something recomposes the screen.
    val todayDay = LocalDate.now().toEpochDay()
    val streak = progressStore.streak(solvedDays, todayDay)
    // This check is what makes the Daily subtitle read "Done today" instead of the streak.
    val dailyDoneToday = todayDay in solvedDays

    AppScaffold {
        // Vertical scrolling lets the fixed-height stack of logo, card and tiles fit on short
        // screens.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(36.dp))
            LogoMark(Modifier.size(84.dp))
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.Top) {
                Text("Dots", color = textPrimary, style = MaterialTheme.typography.displaySmall)
                Text("Connect", color = indigo, style = MaterialTheme.typography.displaySmall)
            }
            Text(
                "Connect the dots. Fill the board.",
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 4.dp),
            )

            Spacer(Modifier.height(30.dp))

            val pack = cursor / PACK_SIZE
            val level = cursor % PACK_SIZE
            // The click lambda reads the cursor state again when tapped, so it launches the latest
            // unlocked level even if the displayed pack and level came from an earlier
            // composition.
            ContinueCard(pack = pack, level = level, onClick = { onPlay(cursor / PACK_SIZE, cursor % PACK_SIZE) })

            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                // Subtitle precedence: completed today wins, then a positive streak, and otherwise
                // "New puzzle". A streak of 3 with today unsolved shows "3 day streak".
                ModeTile(
                    title = "Daily",
                    subtitle = if (dailyDoneToday) "Done today ✓" else if (streak > 0) "$streak day streak" else "New puzzle",
                    icon = AppIcons.flame,
                    accent = coral,
                    modifier = Modifier.weight(1f),
                    onClick = onDaily,
                )
                ModeTile(
                    title = "Time Trial",
                    subtitle = "Race the clock",
                    icon = AppIcons.bolt,
                    accent = mint,
                    modifier = Modifier.weight(1f),
                    onClick = onTimeTrial,
                )
            }
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                ModeTile(
                    title = "Levels",
                    subtitle = "800 puzzles",
                    icon = AppIcons.grid,
                    accent = indigo,
                    modifier = Modifier.weight(1f),
                    onClick = onLevels,
                )
                ModeTile(
                    title = "Settings",
                    subtitle = "Options",
                    icon = AppIcons.settings,
                    accent = textSecondary,
                    modifier = Modifier.weight(1f),
                    onClick = onSettings,
                )
            }

            Spacer(Modifier.height(28.dp))
        }
    }
}

@Composable
private fun ContinueCard(pack: Int, level: Int, onClick: () -> Unit) {
    // The whole card is the tap target, and the play circle below is only decoration inside it.
    GlassCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.fillMaxWidth().padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("CONTINUE", color = textSecondary, style = MaterialTheme.typography.labelMedium)
                // Pack and level arrive zero-based, so both labels add 1.
                Text("Level ${level + 1}", color = textPrimary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
                Text("Pack ${pack + 1}", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
                LinearProgressIndicator(
                    progress = { level / PACK_SIZE.toFloat() },
                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                    color = indigo,
                    trackColor = inkCardHigh,
                    drawStopIndicator = {},
                )
            }
            Spacer(Modifier.width(18.dp))
            Box(
                Modifier.size(60.dp).clip(CircleShape).background(primaryGradient),
                contentAlignment = Alignment.Center,
            ) {
                Icon(AppIcons.play, contentDescription = "Play", tint = Color.White, modifier = Modifier.size(30.dp))
            }
        }
    }
}

@Composable
private fun ModeTile(
    title: String,
    subtitle: String,
    icon: ImageVector,
    accent: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier goes to the card itself, so a Row weight set by HomeScreen sizes the
    // whole tile.
    GlassCard(modifier, onClick = onClick) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Box(
                Modifier.size(40.dp).clip(CircleShape).background(accent.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(22.dp))
            }
            Spacer(Modifier.height(12.dp))
            Text(title, color = textPrimary, style = MaterialTheme.typography.titleMedium)
            // Subtitles are limited to one line so tiles in the same row keep matching heights.
            Text(subtitle, color = textSecondary, style = MaterialTheme.typography.labelMedium, maxLines = 1)
        }
    }
}

/** Programmatic logo mark — a rounded indigo pipe with indigo endpoints and a short coral segment. */
@Composable
private fun LogoMark(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // All shapes are laid out on a 108-unit grid scaled by the canvas width. Only the width is
        // used, so the mark assumes a square canvas, as the 84.dp size call gives it.
        val u = size.width / 108f
        val x0 = 24f * u; val y0 = 30f * u
        val x1 = 84f * u; val y1 = 78f * u
        val stroke = 13f * u

        val pipe = Path().apply {
            moveTo(x0, y0)
            lineTo(62f * u, y0)
            // The pipe runs right from (24,30) to (62,30), curves through control point (84,30)
            // down to (84,52), then drops straight to (84,78).
            quadraticTo(84f * u, y0, x1, 52f * u)
            lineTo(x1, y1)
        }
        // A double-width translucent stroke is drawn first as a halo. The solid stroke drawn after
        // it sits on top, so swapping the two would cover the pipe.
        drawPath(pipe, color = indigo.copy(alpha = 0.35f), style = Stroke(width = stroke * 2f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        drawPath(pipe, color = indigo, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
        // Endpoint dots have radius 11 units, wider than the 6.5-unit half-stroke, so they read as
        // dots capping the pipe.
        drawCircle(indigo, 11f * u, Offset(x0, y0))
        drawCircle(indigo, 11f * u, Offset(x1, y1))

        // The coral segment spans (24,78) to (48,78) on the same baseline as the pipe's lower end,
        // with its own slightly smaller end dots.
        drawLine(coral, Offset(x0, y1), Offset(48f * u, y1), strokeWidth = stroke, cap = StrokeCap.Round)
        drawCircle(coral, 10f * u, Offset(x0, y1))
        drawCircle(coral, 10f * u, Offset(48f * u, y1))
    }
}
