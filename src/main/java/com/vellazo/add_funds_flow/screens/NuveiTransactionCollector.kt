/*
 * Turns each transaction status from a flow into add-funds view model actions, but only when the
 * view model's default deposit method is Nuvei card or Nuvei bank account. A completed status
 * records the completed transaction and then hides the Nuvei bottom sheet. A failed status emits
 * an error snackbar side effect and then hides the sheet. Any other status is ignored.
 */
package com.vellazo.add_funds_flow.screens

import com.vellazo.add_funds_flow.view_models.AddFundsSideEffect
import com.vellazo.add_funds_flow.view_models.AddFundsViewModel
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.TransactionStatus

import kotlinx.coroutines.flow.FlowCollector

class NuveiTransactionCollector(private val parentViewModel: AddFundsViewModel): FlowCollector<TransactionStatus> {
    override suspend fun emit(transactionStatus: TransactionStatus) {
        // The deposit method is read again on every emission, so a later change in the view model
        // decides whether later statuses are handled.
        val defaultDepositMethod = parentViewModel.defaultDepositMethod
        val isInNuveiFlow = defaultDepositMethod is DepositMethod.NuveiCreditDebit || defaultDepositMethod is DepositMethod.NuveiBankAccount

        if (isInNuveiFlow) {
            when (transactionStatus) {
                TransactionStatus.COMPLETED -> {
                    parentViewModel.completedNuveiTransaction()
                    parentViewModel.hideNuveiBottomSheet()
                }
                TransactionStatus.FAILED -> {
                    parentViewModel.emitSideEffect(AddFundsSideEffect.ShowFailedSnackBar("Funds deposit unsuccessful"))
                    parentViewModel.hideNuveiBottomSheet()
                }
                else -> {}
            }
        }
    }
}
