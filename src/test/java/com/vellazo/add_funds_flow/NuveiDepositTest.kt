/*
 * Covers deposits with a new card through Nuvei's hosted page. Each test opens the page and then
 * sets the status flow that the backend keeps for the transaction, which the screen follows.
 * COMPLETED reports success and ends the screen, and FAILED reports failure and keeps it. If the
 * sheet is closed first, a later COMPLETED changes nothing.
 */
package com.vellazo.add_funds_flow

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.vellazo.data.model.TransactionStatus
import com.vellazo.data.repository.feature_flag.impl.Gate
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertFalse
import org.junit.Test

class NuveiDepositTest : AddFundsTest() {
    /** Adds a new card through Nuvei's hosted page and returns its transaction. */
    private fun openHostedPage(): MutableStateFlow<TransactionStatus> {
        // The gate is needed for the Add Credit Card row to be offered.
        start(wallet { gates += Gate.RELEASE_NUVEI_DEPOSITS })
        openSheet("Visa - 4242")
        row("Add Credit Card").performClick()
        click("Select")
        await("Location Required")
        click("Continue")
        await("Secure Checkout")
        // The backend opens the transaction only when the screen asks for the page URL, so this
        // wait keeps single() from failing on an empty map.
        await { backend.nuveiTransactions.isNotEmpty() }
        return backend.nuveiTransactions.values.single()
    }

    @Test
    fun `a completed Nuvei deposit closes the sheet, reports success and goes back`() {
        val transaction = openHostedPage()
        val host = activity
        transaction.value = TransactionStatus.COMPLETED
        await("Funds deposit successful")
        await { host.isFinishing }
        await { !has("Secure Checkout") }
    }

    @Test
    fun `a failed Nuvei deposit closes the sheet and says so`() {
        val transaction = openHostedPage()
        transaction.value = TransactionStatus.FAILED
        await("Funds deposit unsuccessful")
        await { !has("Secure Checkout") }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun `closing the sheet cancels the payment`() {
        val transaction = openHostedPage()
        compose.onAllNodesWithContentDescription("Close").onLast().performClick()
        await { !has("Secure Checkout") }
        transaction.value = TransactionStatus.COMPLETED
        // Lets any status update run before the check, so a subscription still alive would already
        // have finished the activity.
        compose.waitForIdle()
        assertFalse(activity.isFinishing)
    }
}
