/*
 * STAND-IN for Braintree's PayPal/Venmo checkout, a billing service that can't be had here. It
 * takes no payment: every checkout answers that the payment was not completed.
 */
package com.vellazo.braintree

object BraintreeCheckout {
    class Unpaid(val humanMessage: String, val causeMessage: String)

    fun checkout(clientToken: String, method: String, amount: String?): Unpaid = Unpaid(
        humanMessage = "Your $method payment was not completed.",
        causeMessage = "No $method checkout is connected (client token $clientToken, amount ${amount ?: "not given"})",
    )
}
