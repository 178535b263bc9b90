/*
 * Marks the ACH widget as either loading or idle, carrying no data.
 */
package com.vellazo.add_funds_flow.view_models

sealed interface ACHWidgetUiState {
    object Loading: ACHWidgetUiState
    object Idle: ACHWidgetUiState
}
