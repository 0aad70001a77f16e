/*
 * Shows the Time Trial menu: three tappable cards for 30, 60 and 120 second sessions, each
 * labelled with the best solved count read from ProgressStore. The three best values are collected
 * as Compose state, so the cards recompose when the store emits new values. Tapping a card calls
 * onStart with the duration in seconds and a seed taken from the wall clock at tap time.
 * DurationCard only renders a card; it has no state of its own.
 */
package com.ralmelin.dotsconnect.ui.timetrial

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralmelin.dotsconnect.data.ProgressStore
import com.ralmelin.dotsconnect.ui.AppIcons
import com.ralmelin.dotsconnect.ui.AppScaffold
import com.ralmelin.dotsconnect.ui.AppTopBar
import com.ralmelin.dotsconnect.ui.GlassCard
import com.ralmelin.dotsconnect.ui.theme.gold
import com.ralmelin.dotsconnect.ui.theme.mint
import com.ralmelin.dotsconnect.ui.theme.textPrimary
import com.ralmelin.dotsconnect.ui.theme.textSecondary

/**
 * Time Trial: pick a duration to start a timed session.
 * Shows the best number of puzzles solved for each duration.
 */
@Composable
fun TimeTrialScreen(progressStore: ProgressStore, onStart: (Int, Long) -> Unit, onBack: () -> Unit) {
    // collectAsState starts at 0, so each card reads "Not played yet" until the store's first
    // value arrives. The key passed here (30, 60, 120) must match the seconds later passed to
    // onStart for the same card.
    val best30 by progressStore.timeTrialBest(30).collectAsState(initial = 0)
    val best60 by progressStore.timeTrialBest(60).collectAsState(initial = 0)
    val best120 by progressStore.timeTrialBest(120).collectAsState(initial = 0)

    AppScaffold {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            AppTopBar("Time Trial", onBack)
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(
                    AppIcons.bolt, contentDescription = null,
                    tint = mint, modifier = Modifier.size(52.dp).align(Alignment.CenterHorizontally)
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    "Solve as many boards as you can before the clock runs out. " +
                        "Boards grow as you go.",
                    color = textSecondary, style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 12.dp),
                )
                Spacer(Modifier.height(30.dp))
                // Labels are display text only; the Int given to onStart is always in seconds, so
                // "1 minute" maps to 60 and "2 minutes" to 120.
                DurationCard("30", "seconds", "Sprint", best30) { onStart(30, seed()) }
                Spacer(Modifier.height(14.dp))
                DurationCard("1", "minute", "Classic", best60) { onStart(60, seed()) }
                Spacer(Modifier.height(14.dp))
                DurationCard("2", "minutes", "Marathon", best120) { onStart(120, seed()) }
            }
        }
    }
}

/**
 * Computed per tap inside each click lambda, not per composition, so two starts at different
 * milliseconds get different seeds.
 */
private fun seed() = System.currentTimeMillis()

/**
 * Renders one duration card: a tinted circle showing the number and its unit, then the tag and
 * best score, then a play icon. The whole card is the click target.
 */
@Composable
private fun DurationCard(big: String, unit: String, tag: String, best: Int, onClick: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(54.dp).clip(CircleShape).background(mint.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(big, color = mint, style = MaterialTheme.typography.titleLarge)
                    Text(unit, color = mint.copy(alpha = 0.8f), style = MaterialTheme.typography.labelMedium)
                }
            }
            Spacer(Modifier.width(16.dp))
            // The weight fills the space left by the circle and spacer, which pushes the play icon
            // to the right edge.
            Column(Modifier.weight(1f)) {
                Text(tag, color = textPrimary, style = MaterialTheme.typography.titleMedium)
                // A best of zero or below counts as unplayed. For example, best = 7 shows "Best: 7
                // solved" in gold, and best = 0 shows the grey fallback.
                Text(
                    if (best > 0) "Best: $best solved" else "Not played yet",
                    color = if (best > 0) gold else textSecondary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Icon(AppIcons.play, contentDescription = "Start", tint = textSecondary, modifier = Modifier.size(22.dp))
        }
    }
}
