/*
 * Shows an error-styled snackbar when invoked, using the message carried by a failed-deposit side
 * effect; the call suspends until that snackbar is dismissed.
 */
package com.vellazo.add_funds_flow.screens

import androidx.compose.material3.SnackbarHostState

import com.vellazo.add_funds_flow.view_models.AddFundsSideEffect
import com.vellazo.core.designsystem.snackbar_visuals.LucraSnackbarVisuals
import com.vellazo.core.designsystem.snackbar_visuals.SnackbarMessageType

class FailedSnackbarDisplay(
    private val snackbarHostState: SnackbarHostState,
    private val sideEffect: AddFundsSideEffect.ShowFailedSnackBar
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar(
            LucraSnackbarVisuals(
                type = SnackbarMessageType.Error,
                message = sideEffect.message
            )
        )
    }
}
