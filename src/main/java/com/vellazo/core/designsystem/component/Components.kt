/*
 * Screen parts of the design system: the top bar, the amount field, the location and
 * screen-lock prompts and the "powered by" banner.
 */
package com.vellazo.core.designsystem.component

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.LucraFont
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSecondaryColor

/**
 * The icon and the title share one 56dp row with 4dp of side padding. The icon keeps the painter's
 * own colours because the tint is Unspecified. It is announced as "Back" whatever painter is
 * passed in.
 */
@Composable
fun LucraTopAppBar(modifier: Modifier = Modifier, @StringRes titleRes: Int, navigationIcon: Painter, onNavigationClick: () -> Unit) {
    Row(modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onNavigationClick) {
            Icon(navigationIcon, contentDescription = "Back", tint = Color.Unspecified, modifier = Modifier.size(24.dp))
        }
        Text(stringResource(titleRes), style = LucraFont.PageTitle.textStyle, color = onBackgroundColor())
    }
}

/** Whole dollars only; an amount above maxDepositAmount is not taken. */
@Composable
fun AmountTextField(onAmountChange: (Int) -> Unit, onFocusChange: (Boolean) -> Unit, maxDepositAmount: Int, amount: Int) {
    // The "$" and the field use this one style, so the symbol and the number match in size and
    // colour.
    val style = MaterialTheme.typography.displayMedium.copy(color = onBackgroundColor())
    Row {
        Text("$", style = style)
        // The field always shows amount.toString(), not the raw typed text, so a refused edit
        // leaves the old number on screen and leading zeros vanish. Non-digits are dropped before
        // parsing. With maxDepositAmount 500, typing "2a5" reports 25, typing "600" reports
        // nothing, and clearing the field reports 0.
        BasicTextField(
            value = amount.toString(),
            onValueChange = { text ->
                val typed = text.filter(Char::isDigit).toIntOrNull() ?: 0
                if (typed <= maxDepositAmount) onAmountChange(typed)
            },
            modifier = Modifier.width(IntrinsicSize.Min).onFocusChanged { onFocusChange(it.isFocused) },
            textStyle = style,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            cursorBrush = SolidColor(onBackgroundColor())
        )
    }
}

/**
 * Each entry holds the title and body text of the dialog that PermissionActions shows.
 */
enum class PermissionActionContents(val title: String, val body: String) {
    Location(
        "Location Required",
        "Deposits are allowed only where real-money play is legal, so your location is checked before each deposit."
    ),
}

@Composable
fun PermissionActions(contents: PermissionActionContents, isOpen: Boolean, onDismissRequest: () -> Unit, onConfirm: () -> Unit) {
    // Nothing is drawn while isOpen is false. Continue only calls onConfirm and does not close the
    // dialog, so the caller must set isOpen to false itself. Not Now and outside taps both call
    // onDismissRequest.
    if (!isOpen) return
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Continue") } },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text("Not Now") } },
        title = { Text(contents.title) },
        text = { Text(contents.body) }
    )
}

@Composable
fun SecurityRequiredDialog(context: Context, deviceSecurityRequired: Boolean, onDismiss: () -> Unit) {
    if (!deviceSecurityRequired) return
    // Open Settings calls onDismiss before it starts the system security settings, so the caller
    // can clear deviceSecurityRequired as the user leaves the app. Cancel and outside taps only
    // call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                context.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            }) { Text("Open Settings") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Screen Lock Required") },
        text = { Text("Set up a screen lock on this device to deposit with a card or bank account.") }
    )
}

@Composable
fun PoweredByLucraBanner(modifier: Modifier = Modifier) {
    // TextAlign.Center has a visible effect only when the caller's modifier gives the text more
    // width than it needs, for example fillMaxWidth.
    Text("Powered by Vellazo", modifier = modifier, style = CaptionFont(), color = onSecondaryColor(), textAlign = TextAlign.Center)
}
