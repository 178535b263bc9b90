/*
 * A user's saved cards and bank accounts, as the wallet backend reports them.
 */
package com.vellazo.data.model

import com.vellazo.type.card_status_types_enum
import com.vellazo.type.card_types_enum

/**
 * The id is typed Any and is passed back unchanged to the repository calls that take an id.
 * provider defaults to NMI, so only a card marked NUVEI is a Nuvei card. The rules test expects a
 * default Nuvei card to deposit as NuveiCreditDebit carrying its providerToken.
 */
data class UserCreditCardInfo(
    val id: Any,
    val last4: String,
    val issuer: String = "",
    val providerToken: String? = null,
    val expMonth: Int? = null,
    val expYear: Int? = null,
    val type: card_types_enum? = null,
    val isDefault: Boolean = false,
    val displayName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val address1: String? = null,
    val address2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val status: card_status_types_enum? = null,
    val provider: ProviderName = ProviderName.NMI,
    val cardType: CreditCardType? = null,
) {
    /**
     * These read isDefault and provider under the names that the add-funds code and tests use.
     */
    val defaultCard: Boolean get() = isDefault
    val providerName: ProviderName get() = provider
}

/**
 * isDefaultAccount is the one var here, so a held instance can be changed in place. For a NUVEI
 * account, the rules test expects accountId to be the upoId of NuveiBankAccount.
 */
data class UserACHInfo(
    val displayName: String,
    val id: Any,
    val last4: String = "",
    val accountId: String? = null,
    val isVerified: Boolean = false,
    val isLinked: Boolean = false,
    val provider: ProviderName = ProviderName.AEROSYNC,
    var isDefaultAccount: Boolean = false,
) {
    val lastFour: String get() = last4
    val providerName: ProviderName get() = provider
}

enum class ProviderName { NUVEI, AEROSYNC, NMI }

enum class TransactionStatus { UNKNOWN, COMPLETED, FAILED }

/**
 * The rules test expects None to open no page and to report an error instead.
 */
enum class NuveiUrlPaymentMethod { None, CreditCard, ACH }

/** The hosted Nuvei page to open and the id of the transaction it pays. */
data class NuveiUrlResponse(val url: String?, val id: String?)
