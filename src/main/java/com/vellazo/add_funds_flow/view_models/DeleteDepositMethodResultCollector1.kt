/*
 * Forwards every delete-deposit-method result, in any state, to handleDeleteAttemptResult,
 * together with the method, id and flag that were bound when the collector was built.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.data.model.DepositMethod
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteDepositMethodResultCollector1(
    private val viewModel: AddFundsViewModel,
    private val method: DepositMethod,
    private val id: Any,
    private val defaultMethodRemoved: Ref.BooleanRef,
) : FlowCollector<Async<Boolean>> {
    override suspend fun emit(result: Async<Boolean>) {
        // The shared flag is read at each emit, so it reflects changes made before this result
        // arrived.
        viewModel.handleDeleteAttemptResult(result, method, id, defaultMethodRemoved.element)
    }
}
