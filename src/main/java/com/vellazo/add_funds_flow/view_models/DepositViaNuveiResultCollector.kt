/*
 * Handles the answer to a Nuvei deposit request. A success carrying both a url and a transaction
 * id loads the Nuvei bottom sheet with that url and starts a subscription to the transaction. A
 * success missing either value, or a failure, shows an error dialog.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.data.model.NuveiUrlResponse
import com.vellazo.nuvei.NuveiBottomSheetState
import kotlinx.coroutines.flow.FlowCollector

internal class DepositViaNuveiResultCollector(
    private val viewModel: AddFundsViewModel,
) : FlowCollector<Async<NuveiUrlResponse?>> {
    override suspend fun emit(response: Async<NuveiUrlResponse?>) {
        if (response is Success) {
            val nuveiResponse = response()
            val nuveiUrl = nuveiResponse?.url
            val transactionId = nuveiResponse?.id

            // A null response, or a url or id that is null, empty or whitespace, counts as
            // unusable: the sheet is hidden and no subscription starts.
            if (nuveiUrl.isNullOrBlank() || transactionId.isNullOrBlank()) {
                viewModel.updateDialogState(
                    AddFundsDialog.ErrorDialog("Depositing funds is unavailable at this time. Please try again later.")
                )
                viewModel._nuveiBottomSheetState.value = NuveiBottomSheetState.Hidden
                return
            }

            // Both values are known to be non-blank here, so they are passed on as plain Strings.
            viewModel._nuveiBottomSheetState.value = NuveiBottomSheetState.Loaded(nuveiUrl)
            viewModel.nuveiTransactionSubscription(transactionId)
        } else if (response is Fail) {
            viewModel.updateDialogState(AddFundsDialog.ErrorDialog(response.error.message))
        }
    }
}
