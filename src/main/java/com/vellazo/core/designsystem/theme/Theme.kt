/*
 * The feature's dark theme: its colours, the colour and font lookups that components use, and the
 * safe padding that keeps content clear of system bars.
 */
package com.vellazo.core.designsystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val Medium_Purple = Color(0xFF7E57C2)
val White = Color(0xFFFFFFFF)
val checkbox_Green = Color(0xFF43A047)

private val LucraColors = darkColorScheme(
    primary = Medium_Purple,
    onPrimary = White,
    onSecondary = Color(0xFFD1C4E9),
    background = Color(0xFF14121A),
    onBackground = White,
    surface = Color(0xFF2A2438),
    onSurface = White,
    surfaceBright = Color(0xFF4A3F63),
    surfaceDim = Color(0xFF221E2B),
)

@Composable
fun LucraTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LucraColors, content = content)
}

/** Space taken by system bars at the top and bottom of the screen. */
data class SafePadding(val top: Dp = 0.dp, val bottom: Dp = 0.dp)

val LocalSafePadding = staticCompositionLocalOf { SafePadding() }

@Composable
fun backgroundColor() = MaterialTheme.colorScheme.background

@Composable
fun backgroundDimColor() = MaterialTheme.colorScheme.surfaceDim

/** A colour given by the caller wins over the theme's. */
@Composable
fun onBackgroundColor(color: Color? = null) = color ?: MaterialTheme.colorScheme.onBackground

@Composable
fun surfaceColor(color: Color? = null) = color ?: MaterialTheme.colorScheme.surface

@Composable
fun onSurfaceColor() = MaterialTheme.colorScheme.onSurface

@Composable
fun surfaceBrightColor() = MaterialTheme.colorScheme.surfaceBright

@Composable
fun onSecondaryColor() = MaterialTheme.colorScheme.onSecondary

@Composable
fun CaptionFont() = MaterialTheme.typography.bodySmall

@Composable
fun BodySmallFont() = MaterialTheme.typography.bodyMedium

@Composable
fun ButtonTextFont() = MaterialTheme.typography.labelLarge

@Composable
fun h6Font() = MaterialTheme.typography.titleMedium

enum class LucraFont(val textStyle: TextStyle) {
    PageTitle(TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)),
}
