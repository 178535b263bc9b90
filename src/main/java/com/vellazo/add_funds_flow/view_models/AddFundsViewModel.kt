/*
 * Drives an add-funds (deposit) screen: it loads saved cards and bank accounts, deposit
 * configuration, the current user and deposit-match data, then runs deposits through one of
 * several provider paths. Most screen data lives in Compose state properties that the UI reads
 * directly, while `uiState`, `dialogState`, `nuveiBottomSheetState` and the orbit `container` side
 * effects carry loading, error and snackbar signals. `defaultDepositMethod` is the pivot: fees,
 * deposit routing, deletion and Nuvei URL requests all branch on it. It is re-chosen from the
 * saved lists whenever it is null, so the lists must be fetched and filtered before it is picked.
 * Card and bank deposits run only after a device-security prompt succeeds; Braintree methods first
 * fetch a client token, and Nuvei methods go through a provider URL and a transaction
 * subscription.
 */
package com.vellazo.add_funds_flow.view_models

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.vellazo.DemographicUserProperties
import com.vellazo.LucraUser
import com.vellazo.add_funds_flow.screens.components.SelectedDepositMethod
import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.Success
import com.vellazo.common.findActivity
import com.vellazo.common.roundTwoDecimalStringFormatted
import com.vellazo.data.model.BankAccountType
import com.vellazo.data.model.BraintreeSupportedPaymentMethod
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.CreditCardType
import com.vellazo.data.model.DepositInfo
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.NuveiUrlResponse
import com.vellazo.data.model.ProviderName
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
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.di.SdkDependencies
import com.vellazo.geocomply.GeoComplyContext
import com.vellazo.logger.LucraLogger
import com.vellazo.logger.model.AnalyticParts
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.type.NuveiPaymentMethod
import com.protocol2.sardine_sdk.SardineHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import timber.log.Timber

/*
 * Defines a private string constant visible only within this file.
 */
private const val TAG = "AddFundsViewModel"

/**
 * `savedStateHandle` and `sardineHandler` are used only during construction and are not kept as
 * properties; `packageName` is used only to build the Nuvei return link.
 */
class AddFundsViewModel(
    savedStateHandle: SavedStateHandle,
    sardineHandler: SardineHandler,
    private val configurationRepository: ConfigurationRepository,
    private val deviceSecurity: DeviceSecurity,
    internal val fundsRepository: FundsRepository,
    internal val logger: LucraLogger,
    private val userRepository: UserRepository,
    private val braintreePaymentRepository: BraintreePaymentRepository,
    private val featureFlagRepository: FeatureFlagRepository,
    private val transactionsRepository: TransactionsRepository,
    private val localPaymentPreferenceRepository: LocalPaymentPreferenceRepository,
    private val packageName: String,
) : ViewModel(), ContainerHost<AddFundsUiState, AddFundsSideEffect> {

    // Optional requiredAmount argument passed from navigation. If set, this will be used as the initial deposit amount.
    private val requiredAmount: Int? = savedStateHandle.get<String?>("requiredAmount")?.toIntOrNull()
    
    /**
     * Starts in Loading and moves to Loaded, a delete confirmation or Loading again as actions
     * run; `dismissDialog` and `showErrorDialog` reset it to Loaded.
     */
    internal val _uiState = MutableStateFlow<AddFundsUiState>(AddFundsUiState.Loading("Loading..."))
    val uiState: StateFlow<AddFundsUiState> = _uiState

    /**
     * Set to Loading when a Nuvei URL is requested and back to Hidden by `hideNuveiBottomSheet`;
     * other states are set outside the code shown here.
     */
    internal val _nuveiBottomSheetState = MutableStateFlow<NuveiBottomSheetState>(NuveiBottomSheetState.Hidden)
    val nuveiBottomSheetState: StateFlow<NuveiBottomSheetState> = _nuveiBottomSheetState

    /**
     * Used here only to post one-off side effects such as snackbars, through `emitSideEffect`;
     * screen state itself is kept in `_uiState` and the Compose properties.
     */
    override val container = container<AddFundsUiState, AddFundsSideEffect>(AddFundsUiState.Loading())

    /**
     * Error dialogs are shown by assigning this through `updateDialogState`; clearing `_uiState`
     * does not clear it.
     */
    var dialogState by mutableStateOf<AddFundsDialog>(AddFundsDialog.None)
        private set


    /**
     * Holds a default-constructed Configuration until the first non-null emission reaches
     * `setupWithConfiguration`, so fee, limit and bonus lookups made earlier read those default
     * values.
     */
    private var configuration by mutableStateOf(Configuration())

    /**
     * Replaced wholesale by each successful fetch and then narrowed by
     * `filterPresavedDepositInfo`, so it only holds accounts whose provider is currently enabled.
     */
    var userBankAccounts by mutableStateOf(emptyList<UserACHInfo>())

    /**
     * The starting amount of 20 is replaced by `requiredAmount` or the configured default once
     * configuration arrives; the promotion fields are filled in by the deposit-match lookups.
     */
    var depositInfoState by mutableStateOf(DepositInfo(amount = 20))

    /**
     * Set when a card or bank deposit is attempted on a device with no screen security;
     * `hideSecurityRequired` clears it.
     */
    var deviceSecurityRequired by mutableStateOf(false)

    var currentUser by mutableStateOf<LucraUser?>(null)
        internal set

    /**
     * Kept in step with `userBankAccounts`: replaced on each fetch, filtered by provider, and
     * trimmed locally after a successful delete.
     */
    var userCreditCards by mutableStateOf(emptyList<UserCreditCardInfo>())


    /**
     * Null means no method is chosen; `depositFunds` then shows a fill-out error. Several flows
     * set it to null on purpose so that `setDefaultDepositMethodIfMissing` picks again from the
     * refreshed lists.
     */
    var defaultDepositMethod by mutableStateOf<DepositMethod?>(null)

    var showPaymentMethodBottomSheet by mutableStateOf(false)
    /**
     * These placeholder amounts are replaced by `configuration.suggestedDepositAmount` in
     * `setupWithConfiguration`.
     */
    var suggestedDepositAmounts by mutableStateOf(listOf(5, 10, 25))
        private set

    var paypalVenmoEnabled by mutableStateOf(false)

    /**
     * Filled by a successful token fetch in `depositFunds` for Braintree-backed methods; it stays
     * null when the token is missing.
     */
    var braintreeClientToken by mutableStateOf<String?>(null)

    /**
     * Starts true but is overwritten by the release gate at the start of init, before any list is
     * filtered, because `filterPresavedDepositInfo` reads it.
     */
    var isNuveiAvailable by mutableStateOf(true)

    var deferKycUntilWithdrawal by mutableStateOf(false)
        private set

    /**
     * Seeded from feature flags in init, then its `deferKycUntilWithdrawal` is overwritten from
     * each configuration; `requiresDemographicCollection` passes it to the user.
     */
    private var demographicConfig = DemographicUserProperties()

    /**
     * One extra buffer slot with DROP_OLDEST means `tryEmit` never fails or suspends: a slow
     * collector sees only the newest pending status. With no collector attached, emissions are
     * simply lost.
     */
    val nuveiTransactionStatus = MutableSharedFlow<TransactionStatus>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Holds the only live transaction subscription; `nuveiTransactionSubscription` cancels any
     * earlier one before storing a new one.
     */
    private var nuveiTransactionJob: Job? = null

    init {
        // The order inside this coroutine matters: the gate must be known before the lists are
        // filtered, and the default is picked only once both lists have been fetched and filtered.
        viewModelScope.launch {
            isNuveiAvailable = featureFlagRepository.checkGate(Gate.RELEASE_NUVEI_DEPOSITS)
            demographicConfig = featureFlagRepository.getDemographicUserProperties()
            // Suspends until both list flows finish collecting, so
            // `setDefaultDepositMethodIfMissing` below sees the loaded data.
            fetchDepositMethods()
            setDefaultDepositMethodIfMissing()

            // Both calls launch their own coroutines and return at once, so configuration and user
            // loading run alongside each other.
            fetchConfiguration()
            fetchCurrentUser()
        }

        // Runs synchronously during construction, before the coroutine above has done any work.
        sardineHandler.updateFlow("addFunds")
    }

    /**
     * Priority order: a locally stored Venmo or PayPal preference wins, then a default card from a
     * non-Nuvei provider, then a default non-Nuvei bank account, then a default Nuvei card, then a
     * default Nuvei bank account. For example, with a default Nuvei card and a non-default
     * non-Nuvei card, the result is `NuveiCreditDebit` built from that card's `providerToken`.
     */
    private fun setDefaultDepositMethodIfMissing() {
        // An existing choice is kept, so callers that want a fresh pick must first set
        // `defaultDepositMethod` to null.
        if (defaultDepositMethod != null) return

        val nuveiCard = userCreditCards.firstOrNull { it.defaultCard && it.providerName == ProviderName.NUVEI }
        val nuveiBank = userBankAccounts.firstOrNull { it.isDefaultAccount && it.providerName == ProviderName.NUVEI }

        // If nothing matches, the result is null and deposits are blocked until the user picks a
        // method.
        defaultDepositMethod = when {
            localPaymentPreferenceRepository.isVenmoDefault() -> DepositMethod.Venmo
            localPaymentPreferenceRepository.isPayPalDefault() -> DepositMethod.PayPal
            userCreditCards.any { it.defaultCard == true && it.providerName != ProviderName.NUVEI } -> DepositMethod.CreditDebit
            userBankAccounts.any { it.isDefaultAccount == true && it.providerName != ProviderName.NUVEI } -> DepositMethod.AeropayACH
            nuveiCard != null -> DepositMethod.NuveiCreditDebit(nuveiCard.providerToken)
            nuveiBank != null -> DepositMethod.NuveiBankAccount(nuveiBank.accountId)
            else -> null
        }
    }

    /**
     * Fetches banks first, then cards, and only then filters both, so the filter always runs on
     * complete, freshly loaded lists.
     */
    private suspend fun fetchDepositMethods() {
        fetchUserBankAccounts()
        fetchUserCreditInfo()
        filterPresavedDepositInfo()
    }


    /**
     * Loading and Fail emissions are dropped; each Success replaces the list. Because `collect`
     * suspends until the repository flow completes, the caller waits for that completion.
     */
    private suspend fun fetchUserBankAccounts() =
        fundsRepository.queryUserBankAccountInfo()
            .filter { it is Success }
            .collect {
                // A Success that carries null leaves the current list untouched.
                it()?.let { userAccounts ->
                    userBankAccounts = emptyList() // Reset the list
                    userBankAccounts = userAccounts
                }
            }


    /**
     * Same pattern as the bank fetch: only Success emissions with a non-null payload replace the
     * list.
     */
    private suspend fun fetchUserCreditInfo() =
        fundsRepository.queryUserCreditInfo()
            .filter { it is Success }
            .collect {
                it()?.let { userCreditCardInfo ->
                    userCreditCards = emptyList() // Reset the list
                    userCreditCards = userCreditCardInfo
                }
            }

    /**
     * Keeps entries whose provider is enabled. NUVEI entries survive only while `isNuveiAvailable`
     * is true, AEROSYNC entries are always removed, and every other provider is kept.
     */
    private fun filterPresavedDepositInfo() {
        // Helper lambda to filter cards/accounts by PaymentProvider
        val isPaymentMethodEnabled = { provider: ProviderName ->
            when (provider) {
                ProviderName.NUVEI -> isNuveiAvailable
                ProviderName.AEROSYNC -> false
                else -> true
            }
        }

        // Filtering an already filtered list changes nothing, so calling this again after
        // configuration loads is harmless.
        userCreditCards = userCreditCards.filter { isPaymentMethodEnabled(it.providerName) }
        userBankAccounts = userBankAccounts.filter { isPaymentMethodEnabled(it.providerName) }
    }



    /**
     * Reads the user's available deposit bonus and copies it into `depositInfoState`.
     * `isPromotionApplied` follows the configuration flag only when the bonus is above zero; a
     * zero bonus or a failure clears the promotion.
     */
    private fun calculateDepositMatch(
        depositBonusEnabled: Boolean,
        depositBonusMultiplier: Double = 0.0,
        depositBonusMax: Double = 0.0
    ) {
        // Launched in `viewModelScope` instead of suspending, so the caller returns at once and
        // the state updates when the repository emits.
        fundsRepository.userDepositBonus().onEach { depositMatchAsync ->
            when (depositMatchAsync) {
                is Fail -> {
                    depositInfoState = depositInfoState.copy(isPromotionApplied = false, promotionalAmount = 0.0)
                    Timber.d(depositMatchAsync.error, "Unable to fetch deposit match")
                }
                is Success -> {
                    // Example: a bonus of 15 with the flag enabled and a multiplier of 0.5 gives
                    // `isPromotionApplied` true, `promotionalAmount` 15.0 and
                    // `promotionalMultiplier` 0.5.
                    val depositMatchAmount = depositMatchAsync().toDouble()
                    depositInfoState = if (depositMatchAmount > 0.0) {
                        depositInfoState.copy(
                            isPromotionApplied = depositBonusEnabled,
                            promotionalAmount = depositMatchAmount,
                            promotionalMultiplier = depositBonusMultiplier,
                            promotionalMax = depositBonusMax,
                        )
                    } else {
                        depositInfoState.copy(isPromotionApplied = false, promotionalAmount = 0.0)
                    }
                }
                else -> {}
            }
        }.launchIn(viewModelScope)
    }

    // Recalculates the remaining deposit match after a successful deposit.
    internal fun calculateRemainingDepositMatch() {
        // Called after a deposit succeeds. It fetches the bonus again and subtracts the share the
        // just-deposited amount consumed, so the displayed match shrinks.
        fundsRepository.userDepositBonus().onEach { depositMatchAsync ->
            when (depositMatchAsync) {
                is Fail -> {
                    depositInfoState = depositInfoState.copy(isPromotionApplied = false, promotionalAmount = 0.0)

                    Timber.e(depositMatchAsync.error, "Unable to fetch remaining userDepositBonus")
                    // The deposit itself has already succeeded here, so the message says so while
                    // reporting that the match lookup failed.
                    showErrorDialog("Deposit succeeded. But there was an issue getting your remaining deposit match.")
                }
                is Success -> {
                    val remainingMatch = depositMatchAsync().toDouble()
                    depositInfoState = if (remainingMatch > 0.0) {
                        // Example: a fetched match of 50, a deposit of 20 and a multiplier of 0.5
                        // give 50 - 10 = 40. A deposit of 200 gives 50 - 100 = -50, which the next
                        // line clamps to 0.
                        val calculatedRemainingBonus = remainingMatch - (depositInfoState.amount * configuration.depositBonusMultiplier)
                        val finalRemainingMatch = maxOf(0.0, calculatedRemainingBonus)
                        // If they deposited more than their bonus amount then the bonus is exhausted. Else keep the remaining match.
                        depositInfoState.copy(
                            promotionalAmount = finalRemainingMatch
                        )
                    } else {
                        depositInfoState.copy(isPromotionApplied = false, promotionalAmount = 0.0)
                    }
                }
                else -> {}
            }
        }.launchIn(viewModelScope)
    }


    /**
     * Collects for as long as the view model lives, so `currentUser` follows every update from the
     * repository.
     */
    private fun fetchCurrentUser() {
        viewModelScope.launch {
            userRepository.getCurrentUserFlow().collect(CurrentUserResultCollector(this@AddFundsViewModel))
        }
    }

    /**
     * Runs for every non-null configuration emission. Each run overwrites the flags and suggested
     * amounts, starts another deposit-match lookup, and resets the amount to `requiredAmount` or
     * the configured default.
     */
    internal fun setupWithConfiguration(configuration: Configuration) {
        this@AddFundsViewModel.configuration = configuration

        // Only the KYC deferral field is copied; the other demographic properties keep the values
        // fetched from feature flags in init.
        demographicConfig = demographicConfig.copy(
            deferKycUntilWithdrawal = configuration.deferKycUntilWithdrawal,
        )

        deferKycUntilWithdrawal = configuration.deferKycUntilWithdrawal
        paypalVenmoEnabled = configuration.paypalVenmoEnabled
        suggestedDepositAmounts = configuration.suggestedDepositAmount

        calculateDepositMatch(
            depositBonusEnabled = configuration.depositBonusEnabled,
            depositBonusMultiplier = configuration.depositBonusMultiplier,
            depositBonusMax = configuration.depositBonusMax
        )

        // If a requiredAmount was provided via navigation, use that amount when
        // initializing the deposit info state. Otherwise use the configured default.
        val initialAmount = requiredAmount ?: configuration.defaultDepositAmount
        // A value set earlier through `updateAmount` is replaced here whenever a new configuration
        // arrives.
        depositInfoState = depositInfoState.copy(
            amount = initialAmount,
        )

        // Re-filter now that isNuveiAvailable and configuration are resolved.
        filterPresavedDepositInfo()
    }


    // Fetch the user's configuration
    private fun fetchConfiguration() = viewModelScope.launch {
        // Null emissions are skipped, so `configuration` keeps its previous value until a real one
        // arrives.
        configurationRepository.getLatestConfiguration()
            .filterNotNull()
            .collect { latestConfiguration ->
                withContext(Dispatchers.IO) { setupWithConfiguration(latestConfiguration) }
            }
    }

    /**
     * Returns a multiplier, not a rate: the configured rate plus 1, applied to the amount. For
     * example, a card rate of 0.03 gives 1.03, so 100 becomes 103. An explicit override wins over
     * the default method; no method or an unlisted one gives 1.0, meaning no percentage fee.
     */
    fun getFeeRate(overridePaymentMethod: SelectedDepositMethod?): Double {
        val paymentMethod = overridePaymentMethod?.depositMethod ?: defaultDepositMethod

        return when (paymentMethod) {
            DepositMethod.CreditDebit -> configuration.creditCardDepositFeeRate.plus(1)
            is DepositMethod.NuveiCreditDebit -> configuration.nuveiCCDepositFeeRate.plus(1)
            DepositMethod.AeropayACH -> configuration.bankDepositFeeRate.plus(1)
            is DepositMethod.NuveiBankAccount -> configuration.nuveiAchDepositFeeRate.plus(1)
            DepositMethod.PayPal -> configuration.paypalDepositFeeRate.plus(1)
            DepositMethod.Venmo -> configuration.venmoDepositFeeRate.plus(1)
            else -> 1.0
        }
    }

    /**
     * Mirrors `getFeeRate` with the same method resolution, but returns the flat fee to add; no
     * method or an unlisted one gives 0.0.
     */
    fun getFixedFee(overridePaymentMethod: SelectedDepositMethod?): Double {
        val paymentMethod = overridePaymentMethod?.depositMethod ?: defaultDepositMethod
        return when (paymentMethod) {
            DepositMethod.CreditDebit -> configuration.creditCardDepositFeeFixed
            is DepositMethod.NuveiCreditDebit -> configuration.nuveiCCDepositFeeFixed
            DepositMethod.AeropayACH -> configuration.bankDepositFeeFixed
            is DepositMethod.NuveiBankAccount -> configuration.nuveiAchDepositFeeFixed
            DepositMethod.PayPal -> configuration.paypalDepositFeeFixed
            DepositMethod.Venmo -> configuration.venmoDepositFeeFixed
            else -> 0.0
        }
    }

    /**
     * Only stores the value; range checking against the configured min and max happens later, in
     * `depositFunds`.
     */
    fun updateAmount(newAmount: Int) {
        depositInfoState = depositInfoState.copy(amount = newAmount)
    }

    /**
     * Only resets `_uiState`; an error dialog shown through `dialogState` stays up until
     * `updateDialogState` replaces it.
     */
    fun dismissDialog() {
        _uiState.value = AddFundsUiState.Loaded
    }

    /**
     * The method's type decides which list is searched: bank account types look in
     * `userBankAccounts`, credit card types in `userCreditCards`. An id not found in that list
     * leaves the state unchanged.
     */
    fun launchDeleteDialog(id: Any, method: DepositMethod) {
        if (method is BankAccountType) {
            userBankAccounts.find { it.id == id }?.let {
                _uiState.value = AddFundsUiState.DeleteBankAccount(it, method)
            }
        } else if (method is CreditCardType) {
            userCreditCards.find { it.id == id }?.let {
                _uiState.value = AddFundsUiState.DeleteCard(it, method)
            }
        }
    }

    /**
     * Hands the choice to `newDefaultSelectedAction` together with the view model scope.
     */
    fun newDefaultSelected(id: Any, method: DepositMethod) {
        viewModelScope.launch {
            newDefaultSelectedAction(method, viewModelScope, id)
        }
    }

    /**
     * Decides whether the item being deleted is the current default before calling the repository,
     * because the local lists change once the delete succeeds. Nuvei methods are deleted by
     * `upoId` with the matching Nuvei payment-method type; others are deleted by `id`.
     */
    fun deleteLinkedDepositMethod(id: Any, method: DepositMethod) {
        viewModelScope.launch {
            _uiState.value = AddFundsUiState.Loading("Deleting Payment Method...")
            // Passed on as `selectNewDefault`, so a replacement default is picked only when the
            // deleted item was the default.
            var defaultMethodRemoved = false
            if (method is BankAccountType) {
                // Only the account marked default is compared, so deleting a non-default account
                // leaves `defaultDepositMethod` alone.
                userBankAccounts.find { it.isDefaultAccount }?.let {
                    if (id == it.id) {
                        defaultMethodRemoved = true
                        defaultDepositMethod = null
                    }
                }

                if (method is DepositMethod.NuveiBankAccount) {
                    // A Nuvei bank method without a `upoId` ends the coroutine here, before any
                    // delete request is sent.
                    val upoId = method.upoId ?: return@launch
                    fundsRepository.deleteNuveiPaymentMethod(upoId, NuveiPaymentMethod.apmgw_eCheckSelect)
                        .collect { handleDeleteAttemptResult(it, method, id, defaultMethodRemoved) }
                } else {
                    fundsRepository.deleteBankAccount(id)
                        .collect { handleDeleteAttemptResult(it, method, id, defaultMethodRemoved) }
                }

            } else if (method is CreditCardType) {
                // Same default check as the bank branch, using the card's `defaultCard` flag.
                userCreditCards.find { it.defaultCard }?.let {
                    if (id == it.id) {
                        defaultMethodRemoved = true
                        defaultDepositMethod = null
                    }
                }

                // Non-Nuvei cards are deleted by `id`; Nuvei cards require a `upoId` and stop
                // early without one.
                if (method !is DepositMethod.NuveiCreditDebit) {
                    fundsRepository.deleteCard(id)
                        .collect { handleDeleteAttemptResult(it, method, id, defaultMethodRemoved) }
                } else {
                    val upoId = method.upoId ?: return@launch
                    fundsRepository.deleteNuveiPaymentMethod(upoId, NuveiPaymentMethod.cc_card)
                        .collect { handleDeleteAttemptResult(it, method, id, defaultMethodRemoved) }
                }


            }
        }
    }

    /**
     * Success true removes the item locally, refetches both lists, and picks a replacement default
     * when needed. Success false and Fail both show a failure snackbar. Loading emissions are
     * ignored.
     */
    internal fun handleDeleteAttemptResult(result: Async<Boolean>, method: DepositMethod, id: Any, selectNewDefault: Boolean) {
        when (result) {
            is Success -> {
                // The removal is done locally first so the UI updates before the refetch below
                // finishes.
                if (result()) {
                    if (method is CreditCardType) {
                        userCreditCards = userCreditCards.filter { it.id != id }
                        // With no cards left, no card can stay the default, so the default is
                        // cleared and the method sheet is closed.
                        if (userCreditCards.isEmpty()) {
                            defaultDepositMethod = null
                            updatePaymentMethodSheetVisibility(false)
                        }
                    }
                    if (method is BankAccountType) {
                        userBankAccounts = userBankAccounts.filter { it.id != id }
                        if (userBankAccounts.isEmpty()) {
                            defaultDepositMethod = null
                            updatePaymentMethodSheetVisibility(false)
                        }
                    }

                    // Runs in a new coroutine because this handler is not suspending; the refetch
                    // completes before a replacement is picked and before the state becomes
                    // Loaded.
                    viewModelScope.launch {
                        fetchDepositMethods()
                        // Uses the freshly fetched lists, from which the deleted id should already
                        // be gone.
                        if (selectNewDefault) replaceWithSecondaryOptionIfAvailable(id)
                        _uiState.value = AddFundsUiState.Loaded
                        emitSideEffect(AddFundsSideEffect.ShowSuccessSnackBar("Payment method deletion success"))
                    }
                } else {
                    // In both failure paths `_uiState` keeps the Loading value set when the delete
                    // began.
                    emitSideEffect(AddFundsSideEffect.ShowFailedSnackBar("Payment method deletion error"))
                }
            }
            is Fail -> {
                Timber.e(result.error, "Delete $method")
                emitSideEffect(AddFundsSideEffect.ShowFailedSnackBar("Payment method deletion error"))
            }
            else -> { }
        }
    }

    /**
     * After deleting a default payment method, check if there is another payment method to replace it with.
     */
    private fun replaceWithSecondaryOptionIfAvailable(deletedAccountId: Any) {
        // The first remaining card and the first remaining bank account are each passed to
        // `newDefaultSelected`, so when both exist two selections are launched, card first.
        userCreditCards.find { it.id != deletedAccountId }?.let { card ->
            newDefaultSelected(card.id, DepositMethod.CreditDebit)
        }

        userBankAccounts.find { it.id != deletedAccountId }?.let { account ->
            newDefaultSelected(account.id, DepositMethod.AeropayACH)
        }
    }
    /**
     * `toInt` truncates toward zero, so a configured 999.99 becomes 999.
     */
    fun maxDepositAmount(): Int {
        return configuration.maxDepositAmount.toInt()
    }

    /**
     * Falls back to the first card when none is flagged default; the list must not be empty, or
     * indexing at 0 throws.
     */
    fun defaultCard(): UserCreditCardInfo {
        return userCreditCards.find { it.defaultCard == true } ?: userCreditCards[0]
    }

    /**
     * Same fallback as `defaultCard`: the list must not be empty, or indexing at 0 throws.
     */
    fun defaultBankAccount(): UserACHInfo {
        return userBankAccounts.find { it.isDefaultAccount == true } ?: userBankAccounts[0]
    }

    /**
     * Clears the loading state first so the error dialog is not shown over a spinner.
     */
    internal fun showErrorDialog(errorMessage: String = "There has been an error. Please try again later.") {
        dismissDialog()
        updateDialogState(AddFundsDialog.ErrorDialog(errorMessage))
    }

    /**
     * Only leaves a logger breadcrumb; nothing is shown to the user.
     */
    internal fun logError(errorMessage: String) {
        logger.breadcrumb(errorMessage)
    }

    /**
     * Sends the current `depositInfoState.amount` as a Double together with the PayPal nonce and
     * device data; the result handling comes from `completePaypalDepositCollector`.
     */
    fun completePaypalDeposit(nonce: String, providerUserId: String, deviceData: String) {
        viewModelScope.launch {
            _uiState.value = AddFundsUiState.Loading("Completing Deposit")
            fundsRepository.depositFundViaPayPal(depositInfoState.amount.toDouble(), nonce, providerUserId, deviceData)
                .collect(completePaypalDepositCollector(viewModelScope))
        }
    }

    /**
     * Same flow as the PayPal deposit, using the Venmo repository call and
     * `completeVenmoDepositCollector`.
     */
    fun completeVenmoDeposit(nonce: String, providerUserId: String, deviceData: String) {
        viewModelScope.launch {
            _uiState.value = AddFundsUiState.Loading("Completing Deposit")
            fundsRepository.depositFundViaVenmo(depositInfoState.amount.toDouble(), nonce, providerUserId, deviceData)
                .collect(completeVenmoDepositCollector(viewModelScope))
        }
    }

    /**
     * Closes the Nuvei sheet and stops listening for its transaction. It then refreshes the lists
     * so that a method saved during the session can become the default.
     */
    internal fun hideNuveiBottomSheet() {
        _nuveiBottomSheetState.value = NuveiBottomSheetState.Hidden

        // This also emits UNKNOWN, so observers of `nuveiTransactionStatus` drop any earlier
        // status.
        cancelNuveiTransactionJobIfAvailable()

        // A Nuvei method with no `upoId` was never saved, so it cannot stay the default once the
        // sheet closes.
        val isNewNuveiMethod = when (val method = defaultDepositMethod) {
            is DepositMethod.NuveiCreditDebit     -> method.upoId == null
            is DepositMethod.NuveiBankAccount -> method.upoId == null
            else                          -> false
        }

        if (isNewNuveiMethod) defaultDepositMethod = null

        // Because the default may have just been cleared, this refetch lets
        // `setDefaultDepositMethodIfMissing` pick again from the up-to-date lists.
        viewModelScope.launch {
            fetchDepositMethods()
            setDefaultDepositMethodIfMissing()
        }
    }

    /**
     * Requests a hosted Nuvei payment URL for the current amount and hands the result to
     * `depositNuveiCollector`. A saved method is passed by its `upoId`; a new one is passed with
     * null.
     */
    internal fun depositFundsViaNuvei(paymentMethod: NuveiUrlPaymentMethod) {
        // A None selection shows an error and returns before the sheet is changed or any request
        // is made.
        if (paymentMethod == NuveiUrlPaymentMethod.None) {
            updateDialogState(
                AddFundsDialog.ErrorDialog("Something went wrong. Please select payment method again.")
            )
            return
        }

        // Built from `packageName` so that each host app receives its own return link.
        val returnLink = "acme://returntoaddfunds/$packageName"
        // Set before the IO coroutine starts, so the sheet shows Loading while the URL request is
        // in flight.
        _nuveiBottomSheetState.value = NuveiBottomSheetState.Loading

        // `defaultDepositMethod` is read inside the coroutine, so the value used is the one
        // current when it runs, not the one at the call.
        viewModelScope.launch(Dispatchers.IO) {
            // Determine the upoId if the user is choosing a previously saved payment method (UPO)
            val upoId = when (val currentMethod = defaultDepositMethod) {
                is DepositMethod.NuveiBankAccount -> currentMethod.upoId
                is DepositMethod.NuveiCreditDebit -> currentMethod.upoId
                else -> null // Not a saved Nuvei method (e.g., new card or other provider)
            }

            fundsRepository.getNuveiProviderUrl(
                "https://acme.example",
                returnLink,
                depositInfoState.amount.toDouble(),
                false,
                paymentMethod,
                upoId
            )
                .collect(depositNuveiCollector(viewModelScope))
        }
    }

    /**
     * Sets Loading first, then routes by `defaultDepositMethod`: card and bank deposits need a
     * valid amount and a device-security prompt, Braintree-backed methods fetch a client token,
     * and null shows an error. Nuvei methods and any others fall into the empty branch and do
     * nothing here.
     */
    fun depositFunds(context: Context, fragment: Fragment?) {
        // `tryEmit` on a MutableStateFlow always succeeds, so this behaves like assigning `value`.
        _uiState.tryEmit(AddFundsUiState.Loading("Submitting Deposit"))
        when (val defaultMethod = defaultDepositMethod) {
            DepositMethod.CreditDebit, DepositMethod.AeropayACH -> {
                // Both bounds are inclusive. Example: with min 5 and max 1000, amounts 5 and 1000
                // pass, while 4 or 1001 show the range error.
                if (depositInfoState.amount > configuration.maxDepositAmount || depositInfoState.amount < configuration.minDepositAmount) {
                    showErrorDialog("Please enter an amount between $${roundTwoDecimalStringFormatted(configuration.minDepositAmount)} and $${roundTwoDecimalStringFormatted(configuration.maxDepositAmount)}")
                    return
                }

                // On a device with no screen security no prompt is shown; the flag lets the UI ask
                // the user to set one up.
                if (!deviceSecurity.isDeviceSecured(context)) {
                    deviceSecurityRequired = true
                    dismissDialog()
                } else {
                    // An activity found through the context is tried first; a fragment is used
                    // only when the context does not lead to a FragmentActivity.
                    val activity = context.findActivity() as? FragmentActivity
                    if (activity != null) {
                        deviceSecurity.promptForDeviceSecurity(
                            activity = activity
                        ) { result -> evaluateBiometricResultForAddFunds(result, defaultMethod) }
                    } else if (fragment != null) {
                        deviceSecurity.promptForDeviceSecurity(
                            fragment = fragment
                        ) { result -> evaluateBiometricResultForAddFunds(result, defaultMethod) }
                    } else {
                        // Without an activity or a fragment there is nothing to host the prompt,
                        // so the deposit is abandoned with an error.
                        Timber.e("Unable to prompt device security: host is not a FragmentActivity and no Fragment was provided. Acme UI must be embedded in a FragmentActivity.")
                        showErrorDialog("Unable to verify device security. Please try again.")
                    }
                }
            }
            is BraintreeSupportedPaymentMethod -> {
                // Each emission updates the UI: Loading names the method, Fail shows the
                // provider's message, and Success stores the token in `braintreeClientToken`.
                braintreePaymentRepository.getBraintreeToken(GeoComplyContext.Deposit).onEach { tokenAsync ->
                    when (tokenAsync) {
                        is Fail -> {
                            Timber.e(tokenAsync.error, "Unable to get Braintree token")
                            _uiState.value = AddFundsUiState.Loaded
                            showErrorDialog(tokenAsync.errorEntity.message)
                        }
                        is Loading -> _uiState.tryEmit(AddFundsUiState.Loading("Launching ${BraintreeSupportedPaymentMethod.getHumanFriendlyName(defaultMethod)}"))
                        is Success -> {
                            // A Success that carries a null token falls through to the generic
                            // error dialog.
                            tokenAsync()?.let {
                                braintreeClientToken = it
                            } ?: run {
                                showErrorDialog()
                            }
                        }
                        else -> {}
                    }
                }.launchIn(viewModelScope)

            }
            // Reached when no method has been chosen or `setDefaultDepositMethodIfMissing` found
            // nothing to pick.
            null -> { // DepositMethod is null
                showErrorDialog("Please fill out all the deposit information.")
            }
            else -> {}
        }
    }

    /**
     * Only a Success result goes on to deposit. The method is the one captured when `depositFunds`
     * ran, not a fresh read of `defaultDepositMethod`.
     */
    private fun evaluateBiometricResultForAddFunds(result: DeviceSecurity.SecurityPromptResult, depositMethod: DepositMethod) {
        when (result) {
            is DeviceSecurity.SecurityPromptResult.Error -> showErrorDialog("Unable to verify device security. Please try again.")
            is DeviceSecurity.SecurityPromptResult.Fail -> showErrorDialog("There has been an error launching biometrics. Please try again later.")
            is DeviceSecurity.SecurityPromptResult.Success -> {
                // The prompt callback is not suspending, so the deposit runs in a new coroutine
                // with its own loading state.
                viewModelScope.launch {
                    _uiState.value = AddFundsUiState.Loading()
                    depositUsingDefaultMethod(depositMethod)
                }
            }
        }
    }

    /**
     * Deposits through the repository with the current `depositInfoState` and `configuration`. The
     * bank branch needs at least one bank account and the card branch at least one card, because
     * `defaultBankAccount()` and `defaultCard()` index the list.
     */
    private suspend fun depositUsingDefaultMethod(defaultMethod: DepositMethod) {
        when (defaultMethod) {
            DepositMethod.AeropayACH -> {
                fundsRepository
                    .depositFundsViaBankAccount(depositInfoState, configuration, defaultBankAccount())
                    .collect { handleDepositAttemptResult(it) }
            }
            DepositMethod.CreditDebit -> {
                fundsRepository
                    .depositFundViaCreditCard(depositInfoState, configuration, defaultCard())
                    .collect { handleDepositAttemptResult(it) }
            }
            // Unknown is only logged; no deposit is made and no dialog is shown.
            DepositMethod.Unknown -> { logger.breadcrumb("AddFundsViewModel: deposit attempt with unknown method") }
            else -> { }
        }
    }

    /**
     * Success true starts the remaining-match lookup and posts a success snackbar; Success false
     * and Fail show an error dialog. Loading emissions are ignored.
     */
    private fun handleDepositAttemptResult(result: Async<Boolean>) {
        when (result) {
            is Success -> {
                if (result()) {
                    // Runs before the snackbar but only launches the lookup, so
                    // `promotionalAmount` updates later, when the bonus flow emits.
                    calculateRemainingDepositMatch()
                    emitSideEffect(AddFundsSideEffect.ShowSuccessSnackBar("Funds deposit successful"))
                } else {
                    showErrorDialog("There has been an error. Please try again later.")
                }
            }
            is Fail -> {
                Timber.e(result.error, "Unable to deposit funds")
                // Uses the error's own message when it has one and falls back to the generic text
                // when it is null.
                val message = result.error.message ?: "There has been an error. Please try again later."
                showErrorDialog(message)
            }
            else -> { }
        }
    }

    /**
     * Also called internally to close the sheet after the last card or account is deleted.
     */
    fun updatePaymentMethodSheetVisibility(isVisible: Boolean) {
        showPaymentMethodBottomSheet = isVisible
    }

    fun hideSecurityRequired() {
        deviceSecurityRequired = false
    }

    fun updateDialogState(dialog: AddFundsDialog) {
        dialogState = dialog
    }

    /**
     * Wraps the post in an orbit intent so the effect goes through the container's side-effect
     * channel.
     */
    internal fun emitSideEffect(effect: AddFundsSideEffect) = intent {
        postSideEffect(effect)
    }

    /**
     * Cancels the running subscription and resets the shared status to UNKNOWN, so a stale success
     * or failure is not replayed to the next sheet.
     */
    private fun cancelNuveiTransactionJobIfAvailable() {
        nuveiTransactionJob?.cancel()
        nuveiTransactionJob = null
        nuveiTransactionStatus.tryEmit(TransactionStatus.UNKNOWN)
    }

    /**
     * Posts the success snackbar, resets the status and closes the method sheet. Clearing the
     * default before the refetch lets a newly saved Nuvei method be picked as the new default.
     */
    fun completedNuveiTransaction() {
        emitSideEffect(AddFundsSideEffect.ShowSuccessSnackBar("Funds deposit successful"))
        nuveiTransactionStatus.tryEmit(TransactionStatus.UNKNOWN)
        showPaymentMethodBottomSheet = false
        defaultDepositMethod = null

        viewModelScope.launch {
            fetchDepositMethods()
            setDefaultDepositMethodIfMissing()
        }
    }

    /**
     * Only one subscription runs at a time: any earlier job is cancelled, and its status reset,
     * before the new one starts.
     */
    internal fun nuveiTransactionSubscription(id: String) {
        cancelNuveiTransactionJobIfAvailable()

        nuveiTransactionJob = viewModelScope.launch {
            // The launched coroutine's own scope is passed in, so cancelling `nuveiTransactionJob`
            // also ends the repository's subscription.
            transactionsRepository.transactionSubscription(id, this)
                .collect(nuveiTransactionCollector(viewModelScope))
        }
    }

    /**
     * Returns false while no user has loaded yet; otherwise the decision uses `demographicConfig`,
     * including the KYC deferral copied from configuration.
     */
    fun requiresDemographicCollection(): Boolean {
        return currentUser?.requiresDemographicCollection(demographicConfig) ?: false
    }

    internal fun trackAnalytic(fromParts: AnalyticParts) {
        logger.trackFromParts(fromParts)
    }

    internal fun depositNuveiCollector(scope: CoroutineScope): FlowCollector<Async<NuveiUrlResponse?>> =
        DepositViaNuveiResultCollector(this)

    internal fun nuveiTransactionCollector(scope: CoroutineScope): FlowCollector<Async<TransactionStatus>> =
        NuveiTransactionCollector(this)

    internal fun completePaypalDepositCollector(scope: CoroutineScope): FlowCollector<Async<Boolean>> =
        PaypalDepositResultCollector(this)

    internal fun completeVenmoDepositCollector(scope: CoroutineScope): FlowCollector<Async<Boolean>> =
        VenmoDepositResultCollector(this)

    private suspend fun newDefaultSelectedAction(method: DepositMethod, scope: CoroutineScope, id: Any?) =
        selectDefaultDepositMethod(method, id)

    companion object {
        /**
         * Builds the view model from `SdkDependencies`. `createSavedStateHandle` supplies the
         * navigation arguments, from which `requiredAmount` is read.
         */
        fun Factory(deps: SdkDependencies): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                AddFundsViewModel(
                    savedStateHandle = createSavedStateHandle(),
                    sardineHandler = deps.sardineHandler,
                    configurationRepository = deps.configurationRepository,
                    deviceSecurity = deps.deviceSecurity,
                    fundsRepository = deps.fundsRepository,
                    logger = deps.lucraLogger,
                    userRepository = deps.userRepository,
                    braintreePaymentRepository = deps.braintreePaymentRepository,
                    featureFlagRepository = deps.featureFlagRepository,
                    transactionsRepository = deps.transactionsRepository,
                    localPaymentPreferenceRepository = deps.localPaymentPreferenceRepository,
                    packageName = deps.packageName,
                )
            }
        }
    }
}
