/*
 * Either no dialog is shown or an error dialog with an optional message.
 */
package com.vellazo.add_funds_flow.view_models

sealed class AddFundsDialog {
    data object None : AddFundsDialog()
    class ErrorDialog(val errorMessage: String?) : AddFundsDialog()
}
