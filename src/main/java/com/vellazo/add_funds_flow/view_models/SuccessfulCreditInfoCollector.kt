/*
 * Forwards only Success states of a credit card list to the wrapped downstream collector, and
 * discards loading, failure and any other Async states without a trace.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Success
import com.vellazo.data.model.UserCreditCardInfo

import kotlinx.coroutines.flow.FlowCollector

class SuccessfulCreditInfoCollector(
    private val downstream: FlowCollector<Async<List<UserCreditCardInfo>>>,
) : FlowCollector<Async<List<UserCreditCardInfo>>> {
    override suspend fun emit(value: Async<List<UserCreditCardInfo>>) {
        if (value is Success) {
            downstream.emit(value)
        }
    }
}
