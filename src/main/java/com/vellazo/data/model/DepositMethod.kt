/*
 * The ways a deposit can be paid. Saved and new Nuvei methods carry the Nuvei id of the stored
 * payment option (upoId); a new one has none yet.
 */
package com.vellazo.data.model

sealed class DepositMethod {
    object CreditDebit : CreditCardType()
    object AeropayACH : BankAccountType()
    object PayPal : BraintreeSupportedPaymentMethod()
    object Venmo : BraintreeSupportedPaymentMethod()
    object Unknown : DepositMethod()
    data class NuveiCreditDebit(val upoId: String? = null) : CreditCardType()
    data class NuveiBankAccount(val upoId: String? = null) : BankAccountType()
}

sealed class BankAccountType : DepositMethod()

sealed class CreditCardType : DepositMethod() {
    companion object {
        /** The deposit method of a saved card of the given brand: cards of every brand deposit alike. */
        operator fun invoke(brand: String): CreditCardType = DepositMethod.CreditDebit
    }
}

/** The methods paid through Braintree's checkout. */
sealed class BraintreeSupportedPaymentMethod : DepositMethod() {
    companion object {
        val PayPal = DepositMethod.PayPal
        val Venmo = DepositMethod.Venmo

        fun getHumanFriendlyName(method: BraintreeSupportedPaymentMethod): String = when (method) {
            DepositMethod.PayPal -> "PayPal"
            DepositMethod.Venmo -> "Venmo"
        }
    }
}
