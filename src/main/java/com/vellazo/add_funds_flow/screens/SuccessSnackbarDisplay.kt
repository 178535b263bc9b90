/*
 * Shows the success side effect's message as a plain snackbar and suspends until it is dismissed.
 */
package com.vellazo.add_funds_flow.screens

import androidx.compose.material3.SnackbarHostState

import com.vellazo.add_funds_flow.view_models.AddFundsSideEffect

class SuccessSnackbarDisplay(
    private val snackbarHostState: SnackbarHostState,
    private val sideEffect: AddFundsSideEffect.ShowSuccessSnackBar
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar(
            sideEffect.message
        )
    }
}
