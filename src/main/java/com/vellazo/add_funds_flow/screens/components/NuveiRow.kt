/*
 * Draws two tappable rows that offer adding a credit card or a bank account; they differ only in
 * icon and label. Neither row keeps its own state: the caller passes isSelected and must flip it
 * from onClick, or the highlight never changes.
 */
package com.vellazo.add_funds_flow.screens.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.checkbox_Green
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceBrightColor

/**
 * Shows the credit card row, highlighted with a bright surface and a green check when isSelected
 * is true.
 */
@Composable
fun AddNuveiCreditCardRow(
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Modifier order matters: the top padding comes before background and clickable, so the 8dp
    // gap above stays unpainted and untappable. The inner 16dp padding comes after them, so it
    // lies inside both the highlight and the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .background(color = if (isSelected) surfaceBrightColor() else backgroundColor())
            .clickable(onClick = { onClick() })
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One tint is shared by the image and the text so both switch colours together with the
        // selection.
        val color = if (isSelected) onSurfaceColor() else onBackgroundColor()

        // When not selected the check is tinted transparent rather than removed, so it still takes
        // up space and the image and text keep their position when selection changes.
        Icon(
            imageVector = LucraIcons.check,
            contentDescription = null,
            tint = if (isSelected) checkbox_Green else Color.Transparent
        )

        // The padding is applied after the 75dp width, so the icon is drawn in the remaining 55dp
        // (75 − 8 − 12).
        Image(
            painterResource(id = LucraIcons.creditCardIcon),
            contentDescription = null,
            modifier = Modifier
                .width(75.dp)
                .padding(start=8.dp, end=12.dp),
            colorFilter = ColorFilter.tint(color)
        )

        Text(
           text = "Add Credit Card",
            color = color,
            style = h6Font()
        )
    }
}

/**
 * Shows the bank account row, built the same way as the credit card row but with the bank icon and
 * its own label.
 */
@Composable
fun AddNuveiBankAccountRow(
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Same modifier order as the credit card row, so the gap, highlight and touch area line up
    // between the two rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .background(color = if (isSelected) surfaceBrightColor() else backgroundColor())
            .clickable(onClick = { onClick() })
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val color = if (isSelected) onSurfaceColor() else onBackgroundColor()
        // The transparent check keeps the same reserved space here too.
        Icon(
            imageVector = LucraIcons.check,
            contentDescription = null,
            tint = if (isSelected) checkbox_Green else Color.Transparent
        )
        Image(
            painterResource(id = LucraIcons.bank),
            contentDescription = null,
            modifier = Modifier
                .width(75.dp)
                .padding(start=8.dp, end=12.dp),
            colorFilter = ColorFilter.tint(color)
        )

        Text(
            text = "Add Bank Account",
            color = color,
            style = h6Font()
        )
    }
}
