/*
 * The design system's buttons: the filled primary button, text buttons with an image, and a flat
 * text-only button.
 */
package com.vellazo.core.designsystem.component.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.ButtonTextFont

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The Material Button's default colours apply, which LucraTheme maps to the purple primary
    // container and white text.
    Button(onClick = onClick, modifier = modifier) {
        Text(text, style = ButtonTextFont())
    }
}

object LucraButtonDefaults {
    /**
     * A thin pass-through, so callers pick only the container and content colours and the other
     * states keep their Material defaults.
     */
    @Composable
    fun textButtonColors(containerColor: Color, contentColor: Color): ButtonColors =
        ButtonDefaults.textButtonColors(containerColor = containerColor, contentColor = contentColor)
}

/** An image and a label at the start, a second label at the end. */
@Composable
fun LucraStartImageEndTextTextButton(
    onClick: () -> Unit,
    text: String,
    startImagePainter: Painter,
    endButtonText: String,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    colors: ButtonColors,
    contentPadding: PaddingValues,
) {
    // The first label's weight of 1f takes the spare width and pushes endButtonText to the far
    // end. The 32dp image sits before it with a 12dp gap, and textStyle applies to both labels.
    TextButton(onClick = onClick, modifier = modifier, colors = colors, contentPadding = contentPadding) {
        Image(startImagePainter, contentDescription = null, modifier = Modifier.size(32.dp))
        Spacer(Modifier.width(12.dp))
        Text(text, style = textStyle, modifier = Modifier.weight(1f))
        Text(endButtonText, style = textStyle)
    }
}

@Composable
fun LucraTextButton(
    text: String,
    modifier: Modifier = Modifier,
    startImagePainter: Painter,
    colors: ButtonColors,
    contentPadding: PaddingValues,
    textStyle: TextStyle,
    textColor: Color,
    onClick: () -> Unit,
) {
    // The label's weight of 1f fills the rest of the row after the 24dp image. textColor overrides
    // the content colour from colors for the label only, and the image is drawn untinted.
    TextButton(onClick = onClick, modifier = modifier, colors = colors, contentPadding = contentPadding) {
        Image(startImagePainter, contentDescription = null, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(12.dp))
        Text(text, style = textStyle, color = textColor, modifier = Modifier.weight(1f))
    }
}

@Composable
fun LucraFlatButton(text: String, textColor: Color, onClick: () -> Unit) {
    // No colors argument is passed, so the container keeps the default text-button look. Only the
    // label's colour and style are set.
    TextButton(onClick = onClick) {
        Text(text, color = textColor, style = ButtonTextFont())
    }
}
