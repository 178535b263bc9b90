/*
 * Carries the text for a failed or successful snackbar message.
 */
package com.vellazo.add_funds_flow.view_models

sealed interface AddFundsSideEffect{
    data class ShowFailedSnackBar(val message: String) : AddFundsSideEffect
    data class ShowSuccessSnackBar(val message: String) : AddFundsSideEffect
}
