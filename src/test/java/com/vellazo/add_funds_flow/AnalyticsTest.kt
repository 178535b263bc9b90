/*
 * Checks the analytics events that the add-funds screen writes through Timber. A tree planted for
 * the test keeps every message tagged "analytics". After one load and a scripted series of
 * presses, the kept list must equal the expected events exactly and in order.
 */
package com.vellazo.add_funds_flow

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import com.vellazo.data.repository.feature_flag.impl.Gate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import timber.log.Timber

class AnalyticsTest : AddFundsTest() {
    private val logged = mutableListOf<String>()

    /**
     * Timber's planted trees are process-wide, so uprooting them after each test keeps this tree
     * from collecting another test's logs.
     */
    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun `the load and every press reach the logger`() {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == "analytics") logged += message
            }
        })
        start(wallet {
            // The gate and the PayPal/Venmo flag are both needed so that all six rows of the sheet
            // exist to be pressed.
            gates += Gate.RELEASE_NUVEI_DEPOSITS
            configuration.value = configuration.value!!.copy(paypalVenmoEnabled = true)
        })
        click("$25")
        compose.onNode(hasSetTextAction()).performClick()
        openSheet("Visa - 4242")
        listOf("Visa - 4242", "Chase Checking", "PayPal", "Venmo", "Add Credit Card", "Add Bank Account").forEach { row(it).performClick() }
        row("Visa - 4242").performClick()
        click("Select")
        await { !has("Select Payment Method") }
        deposit()
        // Opening the sheet and pressing Select add no event, and the second SavedCC comes from
        // the repeated press on Visa - 4242.
        val pressed = listOf("SuggestedAmount", "ChangeAmount", "SavedCC", "SavedBankAccount", "Paypal", "Venmo", "NewCC", "NewBankAccount", "SavedCC", "DepositFunds")
        assertEquals(listOf("AddFunds") + pressed.map { "AddFunds $it Pressed" }, logged)
    }
}
