/*
 * Shared building blocks for every screen: a background scaffold, a top bar, round icon buttons,
 * cards, gradient buttons and stat blocks, styled with the theme's ink colours. All clickable
 * pieces take clicks through the pressable modifier, so every button and card gives the same
 * feedback. That feedback is a short scale-down animation, not the default ripple. Clip,
 * background and border share one shape per component, so fills and outlines follow the same edge.
 */
package com.ralmelin.dotsconnect.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralmelin.dotsconnect.ui.theme.inkCard
import com.ralmelin.dotsconnect.ui.theme.outlineSoft
import com.ralmelin.dotsconnect.ui.theme.textPrimary
import com.ralmelin.dotsconnect.ui.theme.textSecondary

/** The icons the screens use, from the Material icon set. */
object AppIcons {
    val flame = Icons.Rounded.LocalFireDepartment
    val check = Icons.Rounded.Check
    val play = Icons.Rounded.PlayArrow
    val chevronLeft = Icons.Rounded.ChevronLeft
    val chevronRight = Icons.Rounded.ChevronRight
    val bolt = Icons.Rounded.Bolt
    val grid = Icons.Rounded.GridView
    val settings = Icons.Rounded.Settings
    val star = Icons.Rounded.Star
    val lock = Icons.Rounded.Lock
    /**
     * AutoMirrored icons flip in right-to-left layouts, so back and undo point along the reading
     * direction.
     */
    val back = Icons.AutoMirrored.Rounded.ArrowBack
    val undo = Icons.AutoMirrored.Rounded.Undo
    val restart = Icons.Rounded.Refresh
    val hint = Icons.Rounded.Lightbulb
}

/** Full-screen background every screen sits on, kept clear of the system bars. */
@Composable
fun AppScaffold(content: @Composable () -> Unit) {
    // The background comes before systemBarsPadding, so the colour fills the area behind the
    // system bars while the content is inset inside them.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding()) {
        content()
    }
}

/**
 * A back button, a 14 dp gap, then the title. onBack runs when the circle button is tapped.
 */
@Composable
fun AppTopBar(title: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircleIconButton(AppIcons.back, "Back", onClick = onBack)
        Spacer(Modifier.width(14.dp))
        Text(title, color = textPrimary, style = MaterialTheme.typography.titleLarge)
    }
}

/**
 * The icon takes 55% of the button size: 24.2 dp for the default 44 dp, or 28.6 dp for the 52 dp
 * game controls. Clip comes before background and border, so both stay round.
 */
@Composable
fun CircleIconButton(icon: ImageVector, contentDescription: String, size: Dp = 44.dp, onClick: () -> Unit) {
    Box(
        Modifier.size(size).clip(CircleShape).background(inkCard).border(1.dp, outlineSoft, CircleShape)
            .pressable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, tint = textPrimary, modifier = Modifier.size(size * 0.55f))
    }
}

/** A rounded ink card; clickable only when [onClick] is given. */
@Composable
fun GlassCard(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    // One 22 dp shape clips the fill and draws the outline, so their edges line up. Without
    // onClick, then() adds an empty Modifier, and the card has no click handling and no press
    // animation.
    val shape = RoundedCornerShape(22.dp)
    Box(
        modifier.clip(shape).background(inkCard).border(1.dp, outlineSoft, shape)
            .then(if (onClick != null) Modifier.pressable(onClick = onClick) else Modifier),
    ) {
        content()
    }
}

/**
 * The caller's modifier comes first and fillMaxWidth is added after it. The icon and its 14 dp
 * spacer appear only for a non-null icon, and the second text line only for a non-null subtitle.
 * The icon has a null content description, so screen readers read only the texts.
 */
@Composable
fun GradientButton(
    text: String,
    gradient: Brush,
    subtitle: String? = null,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(gradient)
            .pressable(onClick = onClick).padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(14.dp))
        }
        Column {
            Text(text, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            if (subtitle != null) {
                // White at 85% alpha keeps the subtitle visibly below the title.
                Text(subtitle, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/**
 * The caller formats the value string, for example "12s" for time or a bare count for moves.
 */
@Composable
fun StatBlock(value: String, label: String) {
    // Merged, so the value is read together with its label.
    Column(Modifier.semantics(mergeDescendants = true) {}, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = textPrimary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Text(label, color = textSecondary, style = MaterialTheme.typography.labelMedium)
    }
}

/** Clickable, scaling down to [pressedScale] while pressed. */
fun Modifier.pressable(pressedScale: Float = 0.96f, onClick: () -> Unit): Modifier = composed {
    // composed gives each place that uses the modifier its own remembered interaction source, so
    // two buttons never share press state.
    val interaction = remember { MutableInteractionSource() }
    // True from touch down until release or cancel.
    val pressed by interaction.collectIsPressedAsState()
    // Animates between 1 and pressedScale. With the default 0.96, a 44 dp button draws at about
    // 42.2 dp while held.
    val scale by animateFloatAsState(if (pressed) pressedScale else 1f, label = "press")
    // indication = null turns off the ripple, so the scale is the only press feedback. The same
    // interaction source drives both the click and the pressed flag.
    graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
}
