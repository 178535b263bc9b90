/*
 * Checks that the fee agreement follows the amount, whether it is typed or tapped. The total is
 * the amount plus 3% plus $0.50, so 40 gives 41.20 + 0.50 = $41.70.
 */
package com.vellazo.add_funds_flow

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Test

class ChangeAmountTest : AddFundsTest() {
    @Test
    fun `typing or tapping an amount moves the fee agreement with it`() {
        start(wallet())
        compose.onNode(hasSetTextAction()).performTextReplacement("40")
        await("I agree to pay $41.70 (deposit plus 3% service fee and $0.5 flat fee)")
        compose.onNode(hasSetTextAction()).performTextReplacement("5000")
        assertTrue("no more than the maximum is taken", has("$41.70"))
        click("$25")
        // 25 × 1.03 = 25.75, plus 0.50 gives $26.25.
        await("I agree to pay $26.25")
        assertTrue(has("25"))
    }
}
