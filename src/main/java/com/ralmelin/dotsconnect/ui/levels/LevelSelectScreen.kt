/*
 * Shows the level picker: packs of levels paged sideways, each pack a five-column grid of cells.
 * LevelSelectScreen reads pack data from the app's level repository and collects the unlock cursor
 * and the map of best results from the progress store as Compose state. It builds the pager only
 * once the cursor has arrived. For each level it works out a global index and passes unlocked,
 * solved, perfect and current flags to LevelCell, which turns them into colours, a label or icon,
 * and a click handler.
 */
package com.ralmelin.dotsconnect.ui.levels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralmelin.dotsconnect.DotsApp
import com.ralmelin.dotsconnect.data.ProgressStore
import com.ralmelin.dotsconnect.ui.AppIcons
import com.ralmelin.dotsconnect.ui.AppScaffold
import com.ralmelin.dotsconnect.ui.AppTopBar
import com.ralmelin.dotsconnect.ui.CircleIconButton
import com.ralmelin.dotsconnect.ui.pressable
import com.ralmelin.dotsconnect.ui.theme.gold
import com.ralmelin.dotsconnect.ui.theme.inkCard
import com.ralmelin.dotsconnect.ui.theme.inkRaised
import com.ralmelin.dotsconnect.ui.theme.mint
import com.ralmelin.dotsconnect.ui.theme.outlineSoft
import com.ralmelin.dotsconnect.ui.theme.primaryGradient
import com.ralmelin.dotsconnect.ui.theme.textPrimary
import com.ralmelin.dotsconnect.ui.theme.textSecondary
import com.ralmelin.dotsconnect.ui.theme.textTertiary
import kotlinx.coroutines.launch

/**
 * Used three ways: the cursor maps to a pack, a global index is pack times this plus the level
 * index, and it is the "solved" total in the header; the grid itself sizes from pack.levels.size.
 */
private const val PACK_SIZE = 100

@Composable
fun LevelSelectScreen(progressStore: ProgressStore, onPlay: (Int, Int) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // The application object must be a DotsApp, or this cast throws a ClassCastException.
    val repo = (context.applicationContext as DotsApp).levelRepository
    // Remembered, so the repository is asked for the count only on the first composition.
    val packCount = remember { repo.getPackCount() }
    // A null start tells "not loaded yet" apart from a real cursor of 0, which would unlock only
    // the first level.
    val storedCursor by progressStore.unlockedCursor.collectAsState(initial = null)
    // Keys have the form "pack_level", for example "2_7"; a present key means that level has been
    // solved.
    val allBest by progressStore.allBest.collectAsState(initial = emptyMap())
    val scope = rememberCoroutineScope()

    AppScaffold {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            AppTopBar(title = "Levels", onBack = onBack)
            // Null until the store emits. The pager waits for the stored cursor, so that it is
            // created on the cursor's pack.
            val cursor = storedCursor ?: return@Column
            // Example: cursor 250 gives pack 2; cursor 700 with 5 packs gives 7, clamped to 4.
            // With zero packs the upper bound is raised to 0, so coerceIn gets no empty range and
            // does not throw.
            val initialPack = (cursor / PACK_SIZE).coerceIn(0, (packCount - 1).coerceAtLeast(0))
            // The pager state is remembered, so initialPage counts only when it is first created;
            // later cursor changes do not move the page.
            val pagerState = rememberPagerState(initialPage = initialPack, pageCount = { packCount })
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                CircleIconButton(AppIcons.chevronLeft, "Previous pack", size = 38.dp) {
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) }
                }
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Pack ${pagerState.currentPage + 1}", color = textPrimary,
                        style = MaterialTheme.typography.titleLarge)
                    // The trailing underscore keeps pack 1 from counting pack 10's keys: "10_3"
                    // does not start with "1_".
                    val solvedInPack = allBest.keys.count { it.startsWith("${pagerState.currentPage}_") }
                    Text("$solvedInPack / $PACK_SIZE solved · ${pagerState.currentPage + 1} of $packCount",
                        color = textSecondary, style = MaterialTheme.typography.labelMedium)
                }
                CircleIconButton(AppIcons.chevronRight, "Next pack", size = 38.dp) {
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                }
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { packIndex ->
                val pack = remember(packIndex) { repo.pack(packIndex) }
                LazyVerticalGrid(columns = GridCells.Fixed(5), modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp)) {
                    items(pack.levels.size) { levelInPack ->
                        val globalIndex = packIndex * PACK_SIZE + levelInPack
                        val best = allBest["${packIndex}_$levelInPack"]
                        LevelCell(number = levelInPack + 1,
                            size = pack.levels[levelInPack].size,
                            unlocked = globalIndex <= cursor,
                            solved = best != null,
                            perfect = best != null && best == pack.levels[levelInPack].colors,
                            isCurrent = globalIndex == cursor) { onPlay(packIndex, levelInPack) }
                    }
                }
            }
        }
    }
}

@Composable
private fun LevelCell(number: Int, size: Int, unlocked: Boolean, solved: Boolean,
                      perfect: Boolean, isCurrent: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    val base = Modifier.aspectRatio(1f).clip(shape)
    // The first match wins: the current level shows the gradient even if solved, and solved beats
    // merely unlocked.
    val bg = when {
        isCurrent -> base.background(primaryGradient)
        solved -> base.background(mint.copy(alpha = 0.16f)).border(1.dp, mint.copy(alpha = 0.4f), shape)
        unlocked -> base.background(inkCard).border(1.dp, outlineSoft, shape)
        else -> base.background(inkRaised.copy(alpha = 0.55f))
    }
    // Only unlocked cells get the pressable handler, so taps on locked cells do nothing.
    Box(
        bg.then(if (unlocked) Modifier.pressable(onClick = onClick, pressedScale = 0.9f) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        if (unlocked) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("$number", color = if (solved) mint else textPrimary, style = MaterialTheme.typography.titleMedium)
                // On a perfect level the star takes the place of the grid size label.
                if (perfect) {
                    Icon(AppIcons.star, "Perfect", tint = gold, modifier = Modifier.size(11.dp))
                } else {
                    // On the current cell the label is translucent white so it stays readable on
                    // the gradient background.
                    Text("${size}×$size", color = if (isCurrent) Color.White.copy(alpha = 0.8f) else textTertiary,
                        style = MaterialTheme.typography.labelMedium)
                }
            }
        } else {
            Icon(AppIcons.lock, contentDescription = "Locked",
                tint = textTertiary, modifier = Modifier.size(16.dp))
        }
    }
}
