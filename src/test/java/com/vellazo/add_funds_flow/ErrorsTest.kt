/*
 * Checks that each error that stops a deposit appears in the "Error depositing funds" dialog and
 * goes away on Ok. The cases are no method, an amount outside $5–$1000, a user that fails to load,
 * and a backend refusal.
 */
package com.vellazo.add_funds_flow

import android.app.Activity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Test

class ErrorsTest : AddFundsTest() {
    private fun errorDialogClosesOnOk(message: String) {
        await(message)
        assertTrue(has("Error depositing funds"))
        click("Ok")
        await { !has(message) }
    }

    @Test
    fun `no method chosen`() {
        start(wallet { cards.clear(); bankAccounts.clear() })
        deposit()
        errorDialogClosesOnOk("Please fill out all the deposit information.")
    }

    @Test
    fun `an amount out of range`() {
        start(wallet())
        compose.onNode(hasSetTextAction()).performTextReplacement("1")
        deposit()
        errorDialogClosesOnOk("Please enter an amount between $5.00 and $1000.00")
    }

    @Test
    fun `a user that does not load`() {
        start(wallet { user.value = null })
        // No press is needed here, because the error appears as soon as the screen loads without a
        // user.
        errorDialogClosesOnOk("Unable to load user. Please sign in and try again.")
    }

    @Test
    fun `a deposit that the backend refuses`() {
        start(wallet())
        screenLock(true)
        // The card stays on screen but is gone from the backend, whose card deposit then fails
        // with the message the dialog shows.
        backend.cards.clear()
        deposit()
        answerStartedActivity(Activity.RESULT_OK)
        errorDialogClosesOnOk("This card is no longer saved.")
    }
}
