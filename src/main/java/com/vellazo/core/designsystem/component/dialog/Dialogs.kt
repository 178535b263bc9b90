/*
 * The design system's dialogs: a loading dialog, a message with one action, and a confirmation
 * with a positive and a negative button.
 */
package com.vellazo.core.designsystem.component.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.vellazo.core.designsystem.theme.checkbox_Green

@Composable
fun LoadingDialog(cancelable: Boolean, loadingText: String, backgroundColor: Color, contentColor: Color) {
    // onDismissRequest is empty, so the dialog stays on screen until the caller stops composing
    // it. cancelable only decides whether a back press or an outside tap reaches that empty
    // handler.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = cancelable, dismissOnClickOutside = cancelable)
    ) {
        Row(
            Modifier.background(backgroundColor, RoundedCornerShape(12.dp)).padding(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentColor tints both the spinner and the text, so one colour drives the whole
            // row.
            CircularProgressIndicator(color = contentColor, modifier = Modifier.size(32.dp))
            Spacer(Modifier.width(16.dp))
            Text(loadingText, color = contentColor)
        }
    }
}

@Composable
fun SimpleTextDialog(
    title: String,
    actionText: String,
    text: String?,
    useGreenText: Boolean,
    onDismiss: () -> Unit,
    onActionClick: () -> Unit,
) {
    // There is a single action button and no dismiss button. The button calls onActionClick, while
    // back presses and outside taps call onDismiss, and neither closes the dialog, so the caller
    // controls whether it is shown. A null text leaves out the body slot, so no empty gap is
    // drawn.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onActionClick) {
                // Color.Unspecified lets the label take the TextButton's own content colour when
                // green is not wanted.
                Text(actionText, color = if (useGreenText) checkbox_Green else Color.Unspecified)
            }
        },
        title = { Text(title) },
        text = text?.let { { Text(it) } }
    )
}

@Composable
fun SlottedDialog(
    title: String,
    body: String,
    backgroundColor: Color,
    headerColor: Color,
    positiveText: String,
    positiveButtonColor: Color,
    positiveButtonFontColor: Color,
    negativeText: String,
    negativeButtonColor: Color,
    onPositiveButtonClick: () -> Unit,
    onDismissRequest: () -> Unit,
    onNegativeButtonClick: () -> Unit,
) {
    // A plain Dialog window with a rounded card, so every colour comes from the parameters rather
    // than the theme. Back presses and outside taps call onDismissRequest.
    Dialog(onDismissRequest = onDismissRequest) {
        Column(Modifier.background(backgroundColor, RoundedCornerShape(12.dp)).padding(24.dp)) {
            Text(title, color = headerColor, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // The body also uses headerColor; no separate body colour is taken.
            Text(body, color = headerColor)
            Spacer(Modifier.height(24.dp))
            // Arrangement.End packs both buttons to the right. The negative button comes first, so
            // the positive one sits at the edge.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onNegativeButtonClick) { Text(negativeText, color = negativeButtonColor) }
                // Only the positive button is filled, with the given container and font colours.
                // The negative one is a text button tinted with negativeButtonColor.
                Button(
                    onClick = onPositiveButtonClick,
                    colors = ButtonDefaults.buttonColors(containerColor = positiveButtonColor, contentColor = positiveButtonFontColor)
                ) { Text(positiveText) }
            }
        }
    }
}
