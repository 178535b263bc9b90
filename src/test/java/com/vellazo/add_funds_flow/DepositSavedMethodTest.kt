/*
 * Deposits from a saved card or bank account first need a screen-lock confirmation. With a lock
 * set, the confirm-credential prompt is answered OK or cancelled. With no lock, a dialog asks for
 * one and no deposit is made.
 */
package com.vellazo.add_funds_flow

import android.app.Activity
import android.app.KeyguardManager
import com.vellazo.backend.WalletBackend.Deposit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DepositSavedMethodTest : AddFundsTest() {
    @Test
    fun `a card deposit that the screen lock confirms is made and the screen goes back`() {
        start(wallet())
        screenLock(true)
        val host = activity
        deposit()
        val prompt = answerStartedActivity(Activity.RESULT_OK)
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.action)
        await { backend.deposits.isNotEmpty() }
        // 20.0 is the default amount, and "card-1" is the id of the default card, recorded as the
        // deposit's source.
        assertEquals(Deposit("card", 20.0, "card-1"), backend.deposits.single())
        await("Funds deposit successful")
        await { host.isFinishing }
    }

    @Test
    fun `a deposit the user does not confirm shows the error dialog`() {
        // Makes the bank account the default instead of the card, so the cancelled prompt is
        // checked on the bank-account path.
        start(wallet { bankAccounts.replaceAll { it.copy(isDefaultAccount = true) }; cards.replaceAll { it.copy(isDefault = false) } })
        screenLock(true)
        deposit()
        answerStartedActivity(Activity.RESULT_CANCELED)
        await("There has been an error launching biometrics. Please try again later.")
        assertTrue(backend.deposits.isEmpty())
    }

    @Test
    fun `without a screen lock the security dialog shows and the loading dialog goes`() {
        start(wallet())
        screenLock(false)
        deposit()
        await("Screen Lock Required")
        click("Cancel")
        await { !has("Screen Lock Required") }
        // Cancelling the security dialog must also leave no "Submitting Deposit" loading dialog
        // behind.
        assertFalse(has("Submitting Deposit"))
        assertTrue(backend.deposits.isEmpty())
    }
}
