/*
 * Defines the app's named colours and two gradients, and builds a dark Material 3 scheme from
 * them. Screens use the named colours directly for text, cards and outlines. The scheme supplies
 * values read through MaterialTheme, such as the background AppScaffold paints.
 */
package com.ralmelin.dotsconnect.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Accents.
val coral = Color(0xFFFF6B6B)
val indigo = Color(0xFF7C83FF)
val mint = Color(0xFF3DDC97)
val gold = Color(0xFFFFC857)

// Dark "ink" surfaces, from the page background up to raised controls.
private val ink = Color(0xFF0E1020)
val inkCard = Color(0xFF1A1D33)
val inkCardHigh = Color(0xFF262A45)
val inkRaised = Color(0xFF30355A)
val outlineSoft = Color(0xFF3A3F63)

val textPrimary = Color(0xFFF3F4FA)
val textSecondary = Color(0xFFA9AECB)
val textTertiary = Color(0xFF6F7494)

/**
 * linearGradient with no offsets runs from the top-left to the bottom-right of the drawn area.
 */
val primaryGradient = Brush.linearGradient(listOf(indigo, Color(0xFFA66CFF)))
val dailyGradient = Brush.linearGradient(listOf(coral, gold))

/** The app's Material 3 theme: a dark scheme built from the colours above. */
@Composable
fun DotsTheme(content: @Composable () -> Unit) {
    // Colour roles not set here keep darkColorScheme's defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = indigo,
            secondary = mint,
            tertiary = coral,
            background = ink,
            surface = inkCard,
            onBackground = textPrimary,
            onSurface = textPrimary,
        ),
        content = content,
    )
}
