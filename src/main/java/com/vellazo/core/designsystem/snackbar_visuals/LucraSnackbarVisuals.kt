/*
 * A snackbar message with its kind, so the host can draw errors apart from other messages.
 */
package com.vellazo.core.designsystem.snackbar_visuals

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

enum class SnackbarMessageType { Error }

data class LucraSnackbarVisuals(
    val type: SnackbarMessageType,
    override val message: String,
    override val actionLabel: String? = null,
    override val withDismissAction: Boolean = false,
    override val duration: SnackbarDuration = SnackbarDuration.Short,
) : SnackbarVisuals
