/*
 * Checks that picking a method in the sheet and pressing Select makes it the backend's default and
 * puts its name on the button. Only one default is kept at a time: choosing the account clears the
 * card's flag, and choosing PayPal then clears the account's.
 */
package com.vellazo.add_funds_flow

import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChooseMethodTest : AddFundsTest() {
    @Test
    fun `the method chosen in the sheet becomes the default and names the button`() {
        start(wallet { configuration.value = configuration.value!!.copy(paypalVenmoEnabled = true) })
        openSheet("Visa - 4242")
        row("Chase Checking").performClick()
        click("Select")
        await { !has("Select Payment Method") }
        assertTrue(has("Chase Checking") && has("Change"))
        assertTrue(backend.bankAccounts.single().isDefaultAccount)
        assertFalse(backend.cards.single().isDefault)

        openSheet("Chase Checking")
        row("PayPal").performClick()
        click("Select")
        await { !has("Select Payment Method") }
        assertTrue(has("PayPal"))
        assertTrue(backend.isPayPalDefault())
        assertFalse(backend.bankAccounts.single().isDefaultAccount)
    }
}
