/*
 * Pushes each successful Nuvei transaction status into the view model's nuveiTransactionStatus.
 * tryEmit does not suspend: it returns false and drops the value when the flow cannot take it.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Success
import com.vellazo.data.model.TransactionStatus

import kotlinx.coroutines.flow.FlowCollector

class NuveiTransactionCollector(
    private val viewModel: AddFundsViewModel,
) : FlowCollector<Async<TransactionStatus>> {
    override suspend fun emit(response: Async<TransactionStatus>) {
        if (response is Success) {
            viewModel.nuveiTransactionStatus.tryEmit(response())
        }
    }
}
