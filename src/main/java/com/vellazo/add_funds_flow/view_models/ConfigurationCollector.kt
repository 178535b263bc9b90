/*
 * Passes each emitted Configuration to setupWithConfiguration on the injected dispatcher. emit
 * suspends until setup returns, so configurations are applied one at a time and in order.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.data.model.Configuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ConfigurationCollector(
    private val dispatcher: CoroutineDispatcher,
    private val viewModel: AddFundsViewModel,
) : FlowCollector<Configuration> {
    override suspend fun emit(value: Configuration) {
        withContext(dispatcher) {
            viewModel.setupWithConfiguration(value)
        }
    }
}
