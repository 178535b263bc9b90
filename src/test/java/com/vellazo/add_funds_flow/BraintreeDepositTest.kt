/*
 * Drives PayPal and Venmo deposits, which the screen hands to BraintreePaymentsActivity and waits
 * on for a result. The helper makes the method the wallet default, presses Deposit and waits until
 * that activity has been started. One test answers it with a paid result and checks the request
 * extras and the recorded deposit. The other runs the checkout activity itself and hands its
 * unpaid result back to the screen.
 */
package com.vellazo.add_funds_flow

import android.app.Activity
import android.content.Intent
import com.vellazo.backend.WalletBackend.Deposit
import com.vellazo.braintree.BraintreePaymentsActivity
import com.vellazo.data.model.BraintreeSupportedPaymentMethod
import com.vellazo.data.model.DepositMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BraintreeDepositTest : AddFundsTest() {

    private fun depositThrough(method: BraintreeSupportedPaymentMethod) {
        start(wallet {
            // Without this flag the backend refuses the Braintree client token, so no checkout
            // would be started.
            configuration.value = configuration.value!!.copy(paypalVenmoEnabled = true)
            walletDefault = method
        })
        deposit()
        await { shadowOf(activity).peekNextStartedActivityForResult() != null }
    }

    @Test
    fun `a PayPal deposit goes through the checkout activity with its token and amount`() {
        depositThrough(DepositMethod.PayPal)
        val paid = Intent()
            .putExtra(BraintreePaymentsActivity.EXTRA_NONCE, "nonce-1")
            .putExtra(BraintreePaymentsActivity.EXTRA_PAYER_ID, "payer-1")
            .putExtra(BraintreePaymentsActivity.EXTRA_DEVICE_DATA, "device-1")
        val request = answerStartedActivity(Activity.RESULT_OK, paid)
        assertEquals(BraintreePaymentsActivity::class.java.name, request.component?.className)
        assertEquals("20", request.getStringExtra(BraintreePaymentsActivity.EXTRA_AMOUNT))
        assertTrue(request.getStringExtra(BraintreePaymentsActivity.EXTRA_CLIENT_TOKEN)!!.startsWith("client-token"))
        await { backend.deposits.isNotEmpty() }
        // 20.0 is the default deposit amount, and the source is the payer id returned by checkout,
        // not the nonce.
        assertEquals(Deposit("PayPal", 20.0, "payer-1"), backend.deposits.single())
    }

    @Test
    fun `the unpaid Venmo checkout reaches the user`() {
        depositThrough(DepositMethod.Venmo)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The checkout activity is built from the very intent the screen sent, and it finishes
        // during setup. Its result code and intent are then passed to the screen by hand with
        // receiveResult.
        val checkoutActivity = Robolectric.buildActivity(BraintreePaymentsActivity::class.java, request).setup().get()
        assertTrue(checkoutActivity.isFinishing)
        val checkout = shadowOf(checkoutActivity)
        shadowOf(activity).receiveResult(request, checkout.resultCode, checkout.resultIntent)
        await("Your Venmo payment was not completed.")
        assertTrue(has("Funds deposit unsuccessful"))
        assertTrue(backend.deposits.isEmpty())
    }
}
