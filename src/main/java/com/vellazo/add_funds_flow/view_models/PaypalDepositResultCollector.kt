/*
 * Turns each PayPal deposit result into feedback on AddFundsViewModel: a true success recalculates
 * the remaining deposit match and shows a success snackbar, while a false success or a failure
 * opens an error dialog.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class PaypalDepositResultCollector(
    private val viewModel: AddFundsViewModel,
) : FlowCollector<Async<Boolean>> {
    override suspend fun emit(result: Async<Boolean>) {
        // Only Success and Fail are handled, so any other Async state passes through without
        // effect.
        if (result is Success<Boolean>) {
            if (result()) {
                viewModel.calculateRemainingDepositMatch()
                viewModel.emitSideEffect(AddFundsSideEffect.ShowSuccessSnackBar("Funds deposit successful"))
            } else {
                viewModel.showErrorDialog()
            }
        } else if (result is Fail) {
            Timber.e(result.error, "Unable to complete paypal deposit")
            viewModel.showErrorDialog(result.errorEntity.message)
        }
    }
}
