/*
 * Marks one deposit method as the user's default. It first updates the view model's local account
 * or card lists and defaultDepositMethod, then asks fundsRepository to persist the choice. The
 * result is collected with DefaultSelectedCollector, which returns the UI to Loaded.
 */
package com.vellazo.add_funds_flow.view_models

import com.vellazo.data.model.BankAccountType
import com.vellazo.data.model.CreditCardType
import com.vellazo.data.model.DepositMethod

suspend fun AddFundsViewModel.selectDefaultDepositMethod(
    method: DepositMethod,
    id: Any?,
) {
    when (method) {
        is BankAccountType -> {
            userBankAccounts =
                userBankAccounts.map {
                    it.copy(isDefaultAccount = false)
                }
            // Flags the matching account among the copies made just above; because map created new
            // objects, the previous list entries stay unchanged.
            userBankAccounts.forEach {
                if (it.id == id) {
                    it.isDefaultAccount = true
                }
            }
            defaultDepositMethod = method
        }

        is CreditCardType -> {
            userCreditCards =
                userCreditCards.map {
                    it.copy(isDefault = it.id == id)
                }
            defaultDepositMethod = method
        }

        DepositMethod.PayPal -> {
            defaultDepositMethod = DepositMethod.PayPal
        }

        DepositMethod.Venmo -> {
            defaultDepositMethod = DepositMethod.Venmo
        }

        // Only logs here, leaving defaultDepositMethod as it was, yet setDefault below still runs
        // for Unknown.
        DepositMethod.Unknown ->
            logger.breadcrumb("AddFundsViewModel: Unknown deposit method selected as default")
    }

    fundsRepository
        .setDefault(method = method, id = id)
        .collect(DefaultSelectedCollector(this))
}
