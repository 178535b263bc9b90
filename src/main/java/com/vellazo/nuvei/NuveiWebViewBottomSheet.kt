/*
 * Nuvei's hosted payment page in a bottom sheet: a progress indicator while the page's address is
 * fetched, then the page in a WebView. Closing the sheet cancels the payment.
 */
package com.vellazo.nuvei

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.vellazo.core.designsystem.component.bottom_sheet.DefaultSlottedBottomSheetHeader
import com.vellazo.core.designsystem.component.bottom_sheet.SlottedBottomSheetModal
import com.vellazo.core.designsystem.theme.LucraFont

/**
 * The caller owns this state. Hidden hides the sheet, Loading shows it with a spinner, and Loaded
 * shows the page at url.
 */
sealed interface NuveiBottomSheetState {
    data object Hidden : NuveiBottomSheetState
    data object Loading : NuveiBottomSheetState
    data class Loaded(val url: String) : NuveiBottomSheetState
}

@Composable
fun NuveiWebViewBottomSheet(state: NuveiBottomSheetState, onPaymentCancelled: () -> Unit) {
    // The sheet shows for any state but Hidden. The close button and a dismissal from the edges
    // both call onPaymentCancelled, and this composable never changes the state itself, so the
    // caller must set Hidden to close it.
    SlottedBottomSheetModal(
        isVisible = state != NuveiBottomSheetState.Hidden,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        topBarContent = {
            DefaultSlottedBottomSheetHeader(
                title = "Secure Checkout",
                titleStyle = LucraFont.PageTitle.textStyle,
                onClose = onPaymentCancelled
            )
        },
        onDismissFromEdges = onPaymentCancelled
    ) {
        if (state is NuveiBottomSheetState.Loaded) {
            // The key drops the old WebView and builds a new one when the url changes. The factory
            // runs only once per key and no update block is given, so without the key a new url
            // would not load.
            key(state.url) {
                // The height is fixed at 560dp for the WebView.
                AndroidView(
                    factory = {
                        WebView(it).apply {
                            // With a WebViewClient set, links and redirects load inside this
                            // WebView instead of going to a browser app. JavaScript is enabled so
                            // that the page's scripts run.
                            webViewClient = WebViewClient()
                            settings.javaScriptEnabled = true
                            loadUrl(state.url)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(560.dp)
                )
            }
        } else {
            // This covers Loading, and Hidden while the sheet closes.
            CircularProgressIndicator(Modifier.padding(32.dp).align(Alignment.CenterHorizontally))
        }
    }
}
