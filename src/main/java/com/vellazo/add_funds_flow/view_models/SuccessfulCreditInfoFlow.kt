/*
 * Wraps a credit card list flow so that each collection passes the upstream values through
 * SuccessfulCreditInfoCollector, which drops every non-Success state.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.data.model.UserCreditCardInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SuccessfulCreditInfoFlow(
    private val upstream: Flow<Async<List<UserCreditCardInfo>>>,
) : Flow<Async<List<UserCreditCardInfo>>> {
    override suspend fun collect(collector: FlowCollector<Async<List<UserCreditCardInfo>>>) {
        upstream.collect(
            SuccessfulCreditInfoCollector(collector),
        )
    }
}
