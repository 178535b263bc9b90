/*
 * Runs a PayPal or Venmo checkout for the client token (and amount) it is started with, and
 * returns what the checkout answered: on RESULT_OK the nonce, payer id and device data, otherwise
 * a message for the user and its cause.
 */
package com.vellazo.braintree

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * All the work happens in onCreate, and the activity finishes there at once, so it never shows a
 * screen of its own. Callers build the intent with startPaypalRequest or startVenmoRequest and
 * read the answer from the activity result.
 */
class BraintreePaymentsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing token or method is passed on as an empty string. The amount stays null when it
        // is absent, as it is on every Venmo request.
        val answer = BraintreeCheckout.checkout(
            clientToken = intent.getStringExtra(EXTRA_CLIENT_TOKEN).orEmpty(),
            method = intent.getStringExtra(EXTRA_METHOD).orEmpty(),
            amount = intent.getStringExtra(EXTRA_AMOUNT),
        )
        // The result code is always RESULT_CANCELED, with the answer's human and cause messages as
        // extras, which toError reads back.
        setResult(
            RESULT_CANCELED,
            Intent().putExtra(EXTRA_HUMAN_MESSAGE, answer.humanMessage).putExtra(EXTRA_ERROR_CAUSE, answer.causeMessage)
        )
        // The activity finishes right after the result is set, and the caller receives that result
        // when it finishes.
        finish()
    }

    /**
     * Built by toSuccess from the nonce, payer id and device data extras.
     */
    data class Success(val payPalAccountNonce: String, val payerId: String, val dataCollectorResult: String)

    data class Error(val humanMessage: String, val errorCauseMessage: String)

    companion object {
        const val EXTRA_CLIENT_TOKEN = "clientToken"
        const val EXTRA_METHOD = "method"
        const val EXTRA_AMOUNT = "amount"
        const val EXTRA_NONCE = "nonce"
        const val EXTRA_PAYER_ID = "payerId"
        const val EXTRA_DEVICE_DATA = "deviceData"
        const val EXTRA_HUMAN_MESSAGE = "humanMessage"
        const val EXTRA_ERROR_CAUSE = "errorCause"

        /**
         * Only the PayPal request carries an amount extra; the Venmo request has only the token
         * and the method name.
         */
        fun startPaypalRequest(activity: Activity, clientToken: String, amount: String): Intent =
            request(activity, clientToken, "PayPal").putExtra(EXTRA_AMOUNT, amount)

        fun startVenmoRequest(activity: Activity, clientToken: String): Intent =
            request(activity, clientToken, "Venmo")

        private fun request(activity: Activity, clientToken: String, method: String) =
            Intent(activity, BraintreePaymentsActivity::class.java)
                .putExtra(EXTRA_CLIENT_TOKEN, clientToken)
                .putExtra(EXTRA_METHOD, method)

        /**
         * A missing extra becomes an empty string, so none of the three fields is ever null.
         */
        fun toSuccess(extras: Bundle) = Success(
            payPalAccountNonce = extras.getString(EXTRA_NONCE).orEmpty(),
            payerId = extras.getString(EXTRA_PAYER_ID).orEmpty(),
            dataCollectorResult = extras.getString(EXTRA_DEVICE_DATA).orEmpty(),
        )

        /**
         * Same as toSuccess: either missing message reads as an empty string.
         */
        fun toError(extras: Bundle) = Error(
            humanMessage = extras.getString(EXTRA_HUMAN_MESSAGE).orEmpty(),
            errorCauseMessage = extras.getString(EXTRA_ERROR_CAUSE).orEmpty(),
        )
    }
}
