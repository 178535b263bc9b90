/*
 * Stores the loaded user on AddFundsViewModel and always moves the UI to Loaded. A null user or a
 * failed load also shows a sign-in error dialog.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.LucraUser
import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentUserResultCollector(
    private val viewModel: AddFundsViewModel,
) : FlowCollector<Async<LucraUser?>> {
    override suspend fun emit(response: Async<LucraUser?>) {
        if (response is Success) {
            viewModel.currentUser = response()

            // Both branches end in Loaded, so the screen never stays loading after a finished user
            // result; only the dialog differs.
            if (viewModel.currentUser == null) {
                viewModel.updateDialogState(
                    AddFundsDialog.ErrorDialog("Unable to load user. Please sign in and try again.")
                )
                viewModel._uiState.value = AddFundsUiState.Loaded
            } else {
                viewModel._uiState.value = AddFundsUiState.Loaded
            }
        } else if (response is Fail) {
            // Clears any user left from an earlier emission, so later code sees no signed-in user.
            viewModel.currentUser = null
            viewModel.updateDialogState(
                AddFundsDialog.ErrorDialog("Unable to load user. Please sign in and try again.")
            )
            viewModel._uiState.value = AddFundsUiState.Loaded
        }
    }
}
