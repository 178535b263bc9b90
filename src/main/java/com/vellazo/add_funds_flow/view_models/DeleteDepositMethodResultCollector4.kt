/*
 * Sends each delete-deposit-method result straight to handleDeleteAttemptResult, along with the
 * stored method, id and default-method-removed flag.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.data.model.DepositMethod
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteDepositMethodResultCollector4(
    private val viewModel: AddFundsViewModel,
    private val method: DepositMethod,
    private val id: Any,
    private val defaultMethodRemoved: Ref.BooleanRef,
) : FlowCollector<Async<Boolean>> {
    override suspend fun emit(result: Async<Boolean>) {
        // The flag is read at emit time, so earlier writes to the shared BooleanRef are included.
        viewModel.handleDeleteAttemptResult(result, method, id, defaultMethodRemoved.element)
    }
}
