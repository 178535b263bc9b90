/*
 * A round button for a suggested amount, labelled "$25" for 25; a tap reports that label.
 */
package com.vellazo.add_funds_flow.screens.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceColor

@Composable
fun QuickAmountCircle(amount: Int, onSuggestedClick: (String) -> Unit) {
    // The first "$" is kept as a literal character and "$amount" is filled in as a template, so an
    // amount of 25 gives "$25" and 100 gives "$100".
    val label = "$$amount"
    // The clip comes before background and clickable, so both the fill and the tap ripple stay
    // inside the 72dp circle. The tap handler passes on the label with its dollar sign, not the
    // Int, so a receiver that needs the number has to strip the "$" first: "$25" becomes 25.
    Box(
        Modifier.size(72.dp).clip(CircleShape).background(surfaceColor()).clickable { onSuggestedClick(label) },
        contentAlignment = Alignment.Center
    ) {
        Text(label, style = h6Font(), color = onSurfaceColor())
    }
}
