/*
 * Lets code running inside an orbit intent post an AddFundsSideEffect through the intent's Syntax.
 */
package com.vellazo.add_funds_flow.view_models

import org.orbitmvi.orbit.syntax.Syntax

// Posts the given side effect from within an orbit intent.
internal suspend fun Syntax<AddFundsUiState, AddFundsSideEffect>.postEffectFromIntent(
    effect: AddFundsSideEffect
) {
    this.postSideEffect(effect)
}
