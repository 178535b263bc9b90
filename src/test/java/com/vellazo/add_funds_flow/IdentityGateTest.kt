/*
 * Checks that pressing Deposit Funds as a user without full KYC makes no deposit. Instead, the
 * screen closes with a result telling the caller where to send the user: to ID verification
 * normally, or to demographic collection when KYC is deferred until withdrawal.
 */
package com.vellazo.add_funds_flow

import com.vellazo.VerificationProcedure
import org.junit.Assert.assertEquals
import org.junit.Test

class IdentityGateTest : AddFundsTest() {
    @Test
    fun `a user who needs full KYC is sent to ID verification`() {
        start(wallet { user.value = user.value!!.copy(isFullKycVerified = false) })
        click("Deposit Funds")
        assertEquals(AddFundsActivity.RESULT_ID_VERIFICATION, scenario.result.resultCode)
        assertEquals(VerificationProcedure.FullKYCVerification.name, scenario.result.resultData.getStringExtra(AddFundsActivity.EXTRA_VERIFICATION_PROCEDURE))
    }

    @Test
    fun `with KYC deferred, a user who owes demographics is sent to demographic collection`() {
        start(wallet {
            user.value = user.value!!.copy(isFullKycVerified = false)
            configuration.value = configuration.value!!.copy(deferKycUntilWithdrawal = true)
        })
        click("Deposit Funds")
        assertEquals(AddFundsActivity.RESULT_DEMOGRAPHIC_COLLECTION, scenario.result.resultCode)
    }
}
