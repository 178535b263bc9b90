/*
 * Composition helpers: the fragment that hosts the screen, if one does, and a block run once when
 * a composable first appears.
 */
package com.vellazo.core.designsystem.ext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.fragment.app.Fragment

val LocalFragment = staticCompositionLocalOf<Fragment?> { null }

@Composable
fun OnComposableAppear(block: () -> Unit) {
    LaunchedEffect(Unit) { block() }
}
