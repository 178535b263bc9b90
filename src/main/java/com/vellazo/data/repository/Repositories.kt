/*
 * The data layer that the add-funds screen reads and writes through. Every answer is a flow of
 * Async states; the wallet backend behind these interfaces is supplied through SdkDependencies.
 */
package com.vellazo.data.repository

import com.vellazo.LucraUser
import com.vellazo.common.Async
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.DepositInfo
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.NuveiUrlResponse
import com.vellazo.data.model.TransactionStatus
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import com.vellazo.geocomply.GeoComplyContext
import com.vellazo.type.NuveiPaymentMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface FundsRepository {
    fun queryUserBankAccountInfo(): Flow<Async<List<UserACHInfo>>>
    fun queryUserCreditInfo(): Flow<Async<List<UserCreditCardInfo>>>

    /** The deposit match, in dollars, that the user has left. */
    fun userDepositBonus(): Flow<Async<Double>>
    fun setDefault(method: DepositMethod, id: Any?): Flow<Async<Boolean>>
    fun deleteBankAccount(id: Any): Flow<Async<Boolean>>
    fun deleteCard(id: Any): Flow<Async<Boolean>>
    fun deleteNuveiPaymentMethod(upoId: String, paymentMethod: NuveiPaymentMethod): Flow<Async<Boolean>>

    /** Opens a Nuvei transaction for the amount; upoId names a saved payment option, null a new one. */
    fun getNuveiProviderUrl(
        baseUrl: String,
        returnLink: String,
        amount: Double,
        isWithdrawal: Boolean,
        paymentMethod: NuveiUrlPaymentMethod,
        upoId: String?,
    ): Flow<Async<NuveiUrlResponse?>>
    fun depositFundsViaBankAccount(depositInfo: DepositInfo, configuration: Configuration, account: UserACHInfo): Flow<Async<Boolean>>
    fun depositFundViaCreditCard(depositInfo: DepositInfo, configuration: Configuration, card: UserCreditCardInfo): Flow<Async<Boolean>>
    fun depositFundViaPayPal(amount: Double, nonce: String, providerUserId: String, deviceData: String): Flow<Async<Boolean>>
    fun depositFundViaVenmo(amount: Double, nonce: String, providerUserId: String, deviceData: String): Flow<Async<Boolean>>
}

interface ConfigurationRepository {
    fun getLatestConfiguration(): Flow<Configuration?>
}

interface UserRepository {
    fun getCurrentUserFlow(): Flow<Async<LucraUser?>>
}

interface TransactionsRepository {
    /** Follows a transaction's status for as long as scope lives. */
    fun transactionSubscription(id: String, scope: CoroutineScope): Flow<Async<TransactionStatus>>
}

interface BraintreePaymentRepository {
    fun getBraintreeToken(context: GeoComplyContext): Flow<Async<String?>>
}

/** The PayPal or Venmo choice, which no saved card or account records. */
interface LocalPaymentPreferenceRepository {
    fun isVenmoDefault(): Boolean
    fun isPayPalDefault(): Boolean
}
