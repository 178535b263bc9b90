/*
 * Reacts to each Venmo deposit result. A true success refreshes the remaining deposit match and
 * posts a success snackbar. A false success shows the default error dialog, and a failure is
 * logged and shows its error message.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VenmoDepositResultCollector(
    private val viewModel: AddFundsViewModel,
) : FlowCollector<Async<Boolean>> {
    override suspend fun emit(result: Async<Boolean>) {
        // States other than Success and Fail are ignored, so this runs only on a finished attempt.
        if (result is Success<Boolean>) {
            if (result()) {
                viewModel.calculateRemainingDepositMatch()
                viewModel.emitSideEffect(AddFundsSideEffect.ShowSuccessSnackBar("Funds deposit successful"))
            } else {
                viewModel.showErrorDialog()
            }
        } else if (result is Fail) {
            Timber.e(result.error, "Unable to complete venmo deposit")
            viewModel.showErrorDialog(result.errorEntity.message)
        }
    }
}
