/*
 * States of the add-funds screen: loaded, asking to delete a saved card or bank account, or
 * loading.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo

sealed interface AddFundsUiState {
    data object Loaded : AddFundsUiState
    class DeleteCard(val userCreditCardInfo: UserCreditCardInfo, val depositMethod: DepositMethod) :
        AddFundsUiState

    class DeleteBankAccount(val userACHInfo: UserACHInfo, val depositMethod: DepositMethod) :
        AddFundsUiState

    /**
     * The text defaults to the adding-funds message when the caller passes none.
     */
    class Loading(val loadingText: String = "Adding Funds...") : AddFundsUiState
}
