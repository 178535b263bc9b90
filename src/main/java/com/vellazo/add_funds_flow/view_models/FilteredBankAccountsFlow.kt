/*
 * Wraps an upstream flow of bank-account results and forwards only Success values to the
 * collector. Every other Async state, failures included, is dropped without any signal.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Success
import com.vellazo.data.model.UserACHInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredBankAccountsFlow(
    private val upstream: Flow<Async<List<UserACHInfo>>>
) : Flow<Async<List<UserACHInfo>>> {
    override suspend fun collect(
        collector: FlowCollector<Async<List<UserACHInfo>>>
    ) = upstream.collect {
        if (it is Success) {
            collector.emit(it)
        }
    }
}
