/*
 * STAND-IN for the wallet backend that the repositories talk to, which can't be had here: a small
 * in-memory server that keeps one user's wallet and answers every repository call from what it
 * holds. Tests and the start seed it through its public fields. The Nuvei hosted page behind it is
 * a billing service too: a transaction it opens stays pending (UNKNOWN) unless a test settles it.
 */
package com.vellazo.backend

import com.vellazo.DemographicUserProperties
import com.vellazo.LucraUser
import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.Success
import com.vellazo.data.model.BankAccountType
import com.vellazo.data.model.BraintreeSupportedPaymentMethod
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.CreditCardType
import com.vellazo.data.model.DepositInfo
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.NuveiUrlResponse
import com.vellazo.data.model.TransactionStatus
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import com.vellazo.data.repository.BraintreePaymentRepository
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.FundsRepository
import com.vellazo.data.repository.LocalPaymentPreferenceRepository
import com.vellazo.data.repository.TransactionsRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.geocomply.GeoComplyContext
import com.vellazo.type.NuveiPaymentMethod
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.yield

class WalletBackend : FundsRepository, ConfigurationRepository, UserRepository, TransactionsRepository,
    BraintreePaymentRepository, LocalPaymentPreferenceRepository, FeatureFlagRepository {

    data class Deposit(val method: String, val amount: Double, val source: Any?)

    val user = MutableStateFlow<LucraUser?>(null)
    val configuration = MutableStateFlow<Configuration?>(Configuration())
    val gates = mutableSetOf<Gate>()
    var demographicUserProperties = DemographicUserProperties()
    val cards: MutableList<UserCreditCardInfo> = mutableListOf()
    val bankAccounts: MutableList<UserACHInfo> = mutableListOf()

    /** PayPal or Venmo when one of them is the default method; a card or an account is flagged itself. */
    var walletDefault: BraintreeSupportedPaymentMethod? = null

    /** The deposit match, in dollars, that the user has left. */
    var depositBonus = 0.0
    val deposits: MutableList<Deposit> = mutableListOf()
    val nuveiTransactions = ConcurrentHashMap<String, MutableStateFlow<TransactionStatus>>()

    /** Match earned by deposits that have not settled yet; it settles once the bonus has been reported. */
    private var unsettledMatch = 0.0

    /**
     * Answers for the signed-in user only: Loading, then the block's value or its failure. Like a
     * server's, the answer comes later, never inside the call that asks for it.
     */
    private fun <T> answer(block: () -> T): Flow<Async<T>> = flow {
        yield()
        emit(Loading())
        emit(
            try {
                checkNotNull(user.value) { "Not signed in." }
                Success(block())
            } catch (e: RuntimeException) {
                Fail(e)
            }
        )
    }

    override fun getCurrentUserFlow(): Flow<Async<LucraUser?>> = user.map { Success(it) }

    override fun getLatestConfiguration(): Flow<Configuration?> = configuration

    override suspend fun checkGate(gate: Gate) = gate in gates

    override suspend fun getDemographicUserProperties() = demographicUserProperties

    override fun queryUserBankAccountInfo() = answer { bankAccounts.toList() }

    override fun queryUserCreditInfo() = answer { cards.toList() }

    override fun isVenmoDefault() = walletDefault == DepositMethod.Venmo

    override fun isPayPalDefault() = walletDefault == DepositMethod.PayPal

    override fun setDefault(method: DepositMethod, id: Any?) = answer {
        val known = when (method) {
            is CreditCardType -> cards.any { it.id == id }
            is BankAccountType -> bankAccounts.any { it.id == id }
            DepositMethod.PayPal, DepositMethod.Venmo -> true
            DepositMethod.Unknown -> false
        }
        if (known) {
            cards.replaceAll { it.copy(isDefault = method is CreditCardType && it.id == id) }
            bankAccounts.replaceAll { it.copy(isDefaultAccount = method is BankAccountType && it.id == id) }
            walletDefault = method as? BraintreeSupportedPaymentMethod
        }
        known
    }

    override fun deleteBankAccount(id: Any) = answer { bankAccounts.removeIf { it.id == id } }

    override fun deleteCard(id: Any) = answer { cards.removeIf { it.id == id } }

    override fun deleteNuveiPaymentMethod(upoId: String, paymentMethod: NuveiPaymentMethod) = answer {
        when (paymentMethod) {
            NuveiPaymentMethod.cc_card -> cards.removeIf { it.providerToken == upoId }
            NuveiPaymentMethod.apmgw_eCheckSelect -> bankAccounts.removeIf { it.accountId == upoId }
        }
    }

    override fun userDepositBonus(): Flow<Async<Double>> = flow {
        answer { depositBonus }.collect { emit(it) }
        depositBonus = maxOf(0.0, depositBonus - unsettledMatch)
        unsettledMatch = 0.0
    }

    /** Records a deposit within the configured limits; a deposit match is earned while one is offered. */
    private fun deposit(method: String, amount: Double, source: Any?): Boolean {
        val limits = configuration.value ?: Configuration()
        require(amount in limits.minDepositAmount..limits.maxDepositAmount) {
            "Deposits must be between $${limits.minDepositAmount} and $${limits.maxDepositAmount}."
        }
        deposits += Deposit(method, amount, source)
        if (limits.depositBonusEnabled) unsettledMatch += amount * limits.depositBonusMultiplier
        return true
    }

    override fun depositFundsViaBankAccount(depositInfo: DepositInfo, configuration: Configuration, account: UserACHInfo) = answer {
        require(bankAccounts.any { it.id == account.id }) { "This bank account is no longer saved." }
        deposit("bank account", depositInfo.amount.toDouble(), account.id)
    }

    override fun depositFundViaCreditCard(depositInfo: DepositInfo, configuration: Configuration, card: UserCreditCardInfo) = answer {
        require(cards.any { it.id == card.id }) { "This card is no longer saved." }
        deposit("card", depositInfo.amount.toDouble(), card.id)
    }

    override fun depositFundViaPayPal(amount: Double, nonce: String, providerUserId: String, deviceData: String) = answer {
        require(nonce.isNotBlank()) { "PayPal did not authorize the payment." }
        deposit("PayPal", amount, providerUserId)
    }

    override fun depositFundViaVenmo(amount: Double, nonce: String, providerUserId: String, deviceData: String) = answer {
        require(nonce.isNotBlank()) { "Venmo did not authorize the payment." }
        deposit("Venmo", amount, providerUserId)
    }

    override fun getBraintreeToken(context: GeoComplyContext) = answer<String?> {
        require(configuration.value?.paypalVenmoEnabled == true) { "PayPal and Venmo are not available right now." }
        "client-token-${context.name}-${UUID.randomUUID()}"
    }

    override fun getNuveiProviderUrl(
        baseUrl: String,
        returnLink: String,
        amount: Double,
        isWithdrawal: Boolean,
        paymentMethod: NuveiUrlPaymentMethod,
        upoId: String?,
    ) = answer<NuveiUrlResponse?> {
        require(paymentMethod != NuveiUrlPaymentMethod.None) { "No Nuvei payment method was chosen." }
        val id = UUID.randomUUID().toString()
        nuveiTransactions[id] = MutableStateFlow(TransactionStatus.UNKNOWN)
        val kind = if (isWithdrawal) "withdrawal" else "deposit"
        NuveiUrlResponse(
            url = "$baseUrl/nuvei/$kind?transaction=$id&amount=$amount&method=$paymentMethod" +
                (upoId?.let { "&upoId=$it" } ?: "") + "&returnUrl=" + URLEncoder.encode(returnLink, "UTF-8"),
            id = id,
        )
    }

    override fun transactionSubscription(id: String, scope: CoroutineScope): Flow<Async<TransactionStatus>> =
        nuveiTransactions[id]?.map { Success(it) } ?: flowOf(Fail(NoSuchElementException("No transaction $id.")))
}
