/*
 * Deletes the default card from the sheet twice: once with the backend agreeing, and once with the
 * card already gone from the backend. Each test checks the snackbar, and the first also checks
 * which method becomes the new default.
 */
package com.vellazo.add_funds_flow

import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test

class DeleteMethodTest : AddFundsTest() {
    private fun delete(method: String) {
        // The icon is matched by its "delete" text under the node bearing the method's name, so
        // the right row's icon is pressed when several rows are shown.
        compose.onNode(hasText("delete") and hasParent(hasText(method))).performClick()
        await("Delete Payment Method $method?")
        click("Delete")
    }

    @Test
    fun `deleting the default card picks a replacement and says so`() {
        start(wallet())
        openSheet("Visa - 4242")
        delete("Visa - 4242")
        await("Payment method deletion success")
        assertTrue(backend.cards.isEmpty())
        await { backend.bankAccounts.single().isDefaultAccount }
        await { has("Chase Checking") && has("Change") }
    }

    @Test
    fun `a refused delete shows the failure snackbar`() {
        start(wallet())
        openSheet("Visa - 4242")
        // With the card removed behind the screen's back, the backend finds nothing to delete and
        // answers false.
        backend.cards.clear()
        delete("Visa - 4242")
        await("Payment method deletion error")
    }
}
