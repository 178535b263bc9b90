/*
 * A modal bottom sheet with a top bar slot, shown while isVisible, and the usual top bar: a title
 * and a close button.
 */
package com.vellazo.core.designsystem.component.bottom_sheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundColor

@Composable
fun SlottedBottomSheetModal(
    isVisible: Boolean,
    sheetState: SheetState,
    topBarContent: @Composable () -> Unit,
    onDismissFromEdges: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // While isVisible is false the sheet is not composed at all. sheetState belongs to the caller.
    // A swipe down or a tap on the scrim calls onDismissFromEdges, and that is where the caller
    // should set isVisible to false.
    if (!isVisible) return
    ModalBottomSheet(onDismissRequest = onDismissFromEdges, sheetState = sheetState, containerColor = backgroundColor()) {
        // The header slot is drawn first, above the content, in the sheet's column, and the
        // content gets that ColumnScope for its own layout.
        topBarContent()
        content()
    }
}

@Composable
fun DefaultSlottedBottomSheetHeader(title: String, titleStyle: TextStyle, onClose: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The title's weight of 1f takes all the spare width and pushes the close button to the
        // end. A long title wraps instead of squeezing the button out of the row.
        Text(title, style = titleStyle, color = onBackgroundColor(), modifier = Modifier.weight(1f))
        IconButton(onClick = onClose) {
            // With an Unspecified tint the close drawable keeps its own colours. It is drawn at
            // 24dp inside the button's larger touch target.
            Icon(painterResource(LucraIcons.closeIcon), contentDescription = "Close", tint = Color.Unspecified, modifier = Modifier.size(24.dp))
        }
    }
}
