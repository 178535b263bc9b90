/*
 * Passes every delete result, whatever its Async state, to the view model's
 * handleDeleteAttemptResult with the method, id and flag supplied when the collector was created.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.data.model.DepositMethod
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteDepositMethodResultCollector3(
    private val viewModel: AddFundsViewModel,
    private val method: DepositMethod,
    private val id: Any,
    private val defaultMethodRemoved: Ref.BooleanRef,
) : FlowCollector<Async<Boolean>> {
    override suspend fun emit(result: Async<Boolean>) {
        // Because the flag is read when emit runs, updates to the shared BooleanRef are seen.
        viewModel.handleDeleteAttemptResult(result, method, id, defaultMethodRemoved.element)
    }
}
