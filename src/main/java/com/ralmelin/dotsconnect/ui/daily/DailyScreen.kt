/*
 * Renders the daily-challenge menu from the set of solved epoch days that ProgressStore exposes as
 * a flow. DailyScreen collects that set as Compose state and derives the streak and total count
 * from it. It then shows a play button for today and a month calendar that can be paged. The
 * calendar lays out one DayCell per date, and DayCell only styles a single day from flags computed
 * here. The play button and every non-future cell pass their epoch day to onPlay, so the caller
 * decides which puzzle opens.
 */
package com.ralmelin.dotsconnect.ui.daily

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralmelin.dotsconnect.data.DailyChallenge
import com.ralmelin.dotsconnect.data.ProgressStore
import com.ralmelin.dotsconnect.ui.AppIcons
import com.ralmelin.dotsconnect.ui.AppScaffold
import com.ralmelin.dotsconnect.ui.AppTopBar
import com.ralmelin.dotsconnect.ui.CircleIconButton
import com.ralmelin.dotsconnect.ui.GlassCard
import com.ralmelin.dotsconnect.ui.GradientButton
import com.ralmelin.dotsconnect.ui.StatBlock
import com.ralmelin.dotsconnect.ui.pressable
import com.ralmelin.dotsconnect.ui.theme.dailyGradient
import com.ralmelin.dotsconnect.ui.theme.coral
import com.ralmelin.dotsconnect.ui.theme.indigo
import com.ralmelin.dotsconnect.ui.theme.inkCard
import com.ralmelin.dotsconnect.ui.theme.mint
import com.ralmelin.dotsconnect.ui.theme.outlineSoft
import com.ralmelin.dotsconnect.ui.theme.textPrimary
import com.ralmelin.dotsconnect.ui.theme.textSecondary
import com.ralmelin.dotsconnect.ui.theme.textTertiary
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle

/** Daily puzzle menu: streak stats + a month calendar of past/solved days. */
@Composable
fun DailyScreen(progressStore: ProgressStore, onPlay: (Long) -> Unit, onBack: () -> Unit) {
    // The flow starts from an empty set, so on the first frame the streak and total are computed
    // as if nothing were solved, until the store emits.
    val solvedDays by progressStore.solvedDays.collectAsState(initial = emptySet())
    // LocalDate.now() reads the system default time zone and runs again on every recomposition, so
    // "today" follows the device clock.
    val today = LocalDate.now()
    // Epoch days are the shared key between solvedDays, the calendar cells and onPlay; for
    // example, 1970-01-02 is day 1.
    val todayEpoch = today.toEpochDay()
    val streak = progressStore.streak(solvedDays, todayEpoch)
    // The displayed month survives recomposition through remember and opens on the current month.
    var month by remember { mutableStateOf(YearMonth.from(today)) }

    AppScaffold {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppTopBar("Daily Challenge", onBack)

            // Stats row.
            GlassCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 18.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(AppIcons.flame, contentDescription = null, tint = coral, modifier = Modifier.size(26.dp))
                        Spacer(Modifier.height(4.dp))
                        StatBlock(streak.toString(), "Day streak")
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(AppIcons.check, contentDescription = null, tint = mint, modifier = Modifier.size(26.dp))
                        Spacer(Modifier.height(4.dp))
                        StatBlock(solvedDays.size.toString(), "Total solved")
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            // Only the label changes when today is already solved; the click still calls onPlay
            // with today's epoch.
            GradientButton(
                text = if (todayEpoch in solvedDays) "Today's Puzzle · Solved ✓" else "Play Today's Puzzle",
                gradient = dailyGradient,
                subtitle = "${DailyChallenge.sizeFor(todayEpoch)}×${DailyChallenge.sizeFor(todayEpoch)} board",
                icon = AppIcons.play,
                modifier = Modifier.padding(horizontal = 16.dp),
                onClick = { onPlay(todayEpoch) },
            )

            Spacer(Modifier.height(20.dp))
            // Month calendar.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircleIconButton(AppIcons.chevronLeft, "Previous month", size = 36.dp) {
                    month = month.minusMonths(1)
                }
                // The month name is localized with the first locale of the current configuration,
                // for example "March 2024" in English.
                Text(
                    "${month.month.getDisplayName(TextStyle.FULL, LocalConfiguration.current.locales[0])} ${month.year}",
                    modifier = Modifier.weight(1f),
                    color = textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                )
                // YearMonth compares chronologically, so forward paging stops at the current month
                // and no fully future month is ever shown; backward paging has no limit.
                CircleIconButton(AppIcons.chevronRight, "Next month", size = 36.dp) {
                    if (month < YearMonth.from(today)) month = month.plusMonths(1)
                }
            }
            Spacer(Modifier.height(10.dp))
            // Weekday header (Mon-first).
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 18.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // These labels assume a Monday-first week, which matches the leading-blank count
                // derived from DayOfWeek.value below.
                listOf("M", "T", "W", "T", "F", "S", "S").forEach {
                    Text(
                        it,
                        Modifier.weight(1f),
                        color = textTertiary,
                        style = MaterialTheme.typography.labelMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // A month whose first day is a Thursday has value 4, so three blank cells come before
            // day 1 and day 1 lands in the fourth column.
            val firstDow = month.atDay(1).dayOfWeek.value // 1=Mon..7=Sun
            val daysInMonth = month.lengthOfMonth()
            // The grid needs a fixed height because a lazy grid cannot be measured with unbounded
            // height inside the vertically scrolling Column. At 300 dp it holds the grid's rows,
            // which are six at most: six blanks plus 31 days is 37 cells.
            LazyVerticalGrid(
                columns = GridCells.Fixed(7),
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .height(300.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // These blank Spacers only shift the first date into its weekday column; they
                // carry no click handling.
                items(firstDow - 1) { Spacer(Modifier) }
                // The index i is zero-based, so the item at index 0 is day 1 of the month.
                items(daysInMonth) { i ->
                    val day = i + 1
                    val epoch = month.atDay(day).toEpochDay()
                    val isToday = epoch == todayEpoch
                    val solved = epoch in solvedDays
                    // The future flag compares epoch days, so the days after today in the current
                    // month are styled as future and cannot be clicked.
                    val future = epoch > todayEpoch
                    // Each lambda captures its own epoch, so tapping a past unsolved day opens
                    // that date's puzzle.
                    DayCell(day, isToday, solved, future) { onPlay(epoch) }
                }
            }
        }
    }
}

/**
 * DayCell styles one calendar day as a circle. The branch order decides the look: solved wins over
 * today, which wins over plain past days, so a solved today shows mint, not indigo. Future days
 * get no background or border.
 */
@Composable
private fun DayCell(day: Int, isToday: Boolean, solved: Boolean, future: Boolean, onClick: () -> Unit) {
    val shape = CircleShape
    // The Box is clipped before the background is drawn, so the fill is circular. The press
    // handler is attached only when the day is not in the future.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(shape)
            .then(
                when {
                    solved -> Modifier
                        .background(mint.copy(alpha = 0.18f))
                        .border(1.dp, mint.copy(alpha = 0.45f), shape)
                    isToday -> Modifier
                        .background(indigo.copy(alpha = 0.22f))
                        .border(1.5.dp, indigo, shape)
                    !future -> Modifier
                        .background(inkCard)
                        .border(1.dp, outlineSoft, shape)
                    else -> Modifier
                }
            )
            .then(if (!future) Modifier.pressable(pressedScale = 0.88f, onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // A solved day shows a check mark instead of its number, and the "Solved" description is
        // what accessibility services read.
        if (solved) {
            Icon(AppIcons.check, contentDescription = "Solved", tint = mint, modifier = Modifier.size(15.dp))
        } else {
            Text(
                day.toString(),
                color = when {
                    // Future days are checked first and dimmed to half of the tertiary alpha;
                    // today uses the primary text color so it stands out from other past days.
                    future -> textTertiary.copy(alpha = 0.5f)
                    isToday -> textPrimary
                    else -> textSecondary
                },
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
