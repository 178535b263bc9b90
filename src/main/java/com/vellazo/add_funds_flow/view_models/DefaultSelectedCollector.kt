/*
 * Sets the view model's UI state to Loaded on every emission, whatever Async state it carries,
 * success or failure.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.common.Async

import kotlinx.coroutines.flow.FlowCollector

class DefaultSelectedCollector(
    private val viewModel: AddFundsViewModel,
) : FlowCollector<Async<Boolean>> {
    override suspend fun emit(it: Async<Boolean>) {
        viewModel._uiState.value = AddFundsUiState.Loaded
    }
}
