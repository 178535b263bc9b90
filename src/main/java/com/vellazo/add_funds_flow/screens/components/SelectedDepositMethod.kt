/*
 * Pairs an id with a deposit method. Both helpers return true only for a Nuvei bank or card method
 * whose upoId is null.
 */
package com.vellazo.add_funds_flow.screens.components

import com.vellazo.data.model.DepositMethod

data class SelectedDepositMethod(
    val id: Any,
    val depositMethod: DepositMethod
) {
    fun isAddNuveiBank() = depositMethod is DepositMethod.NuveiBankAccount && depositMethod.upoId == null

    fun isAddNuveiCreditCard() = depositMethod is DepositMethod.NuveiCreditDebit && depositMethod.upoId == null
}
