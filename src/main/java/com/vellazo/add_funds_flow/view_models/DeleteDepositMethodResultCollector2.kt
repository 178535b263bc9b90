/*
 * Hands each result of a delete-method attempt unchanged to handleDeleteAttemptResult, adding the
 * method, id and shared default-removed flag it was built with.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.data.model.DepositMethod
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteDepositMethodResultCollector2(
    private val viewModel: AddFundsViewModel,
    private val method: DepositMethod,
    private val id: Any,
    private val defaultMethodRemoved: Ref.BooleanRef,
) : FlowCollector<Async<Boolean>> {
    override suspend fun emit(result: Async<Boolean>) {
        // The BooleanRef is read here rather than copied at construction, so its latest value is
        // passed.
        viewModel.handleDeleteAttemptResult(result, method, id, defaultMethodRemoved.element)
    }
}
