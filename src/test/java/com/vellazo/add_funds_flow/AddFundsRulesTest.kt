/*
 * The rules that the jobs rest on, checked on the view model that the program builds, over the
 * stand-in backend.
 */
package com.vellazo.add_funds_flow

import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.protocol2.sardine_sdk.SardineHandler
import com.vellazo.add_funds_flow.navigation.AddFundsDestination
import com.vellazo.add_funds_flow.screens.components.SelectedDepositMethod
import com.vellazo.add_funds_flow.view_models.AddFundsDialog
import com.vellazo.add_funds_flow.view_models.AddFundsUiState
import com.vellazo.add_funds_flow.view_models.AddFundsViewModel
import com.vellazo.backend.WalletBackend
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.ProviderName
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.logger.LucraLogger
import com.vellazo.nuvei.NuveiBottomSheetState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddFundsRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The check polls for up to five seconds, idling the main looper between checks so that work
     * posted to Main runs. When time is up, check throws IllegalStateException("timed out").
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The view model over the wallet, once its user and configuration (default amount 30) have loaded. */
    private fun viewModel(seed: WalletBackend.() -> Unit = {}): AddFundsViewModel {
        // The amount of 30 is set after seed, so it holds even when seed replaces the whole
        // configuration. One backend fills every repository slot. Waiting for amount 30 shows the
        // configuration has been read.
        val backend = wallet { seed(); configuration.value = configuration.value!!.copy(defaultDepositAmount = 30) }
        return AddFundsViewModel(
            SavedStateHandle(), SardineHandler(), backend, DeviceSecurity(), backend, LucraLogger(),
            backend, backend, backend, backend, backend, "com.vellazo.test"
        ).also { awaitTrue { it.uiState.value == AddFundsUiState.Loaded && it.depositInfoState.amount == 30 } }
    }

    /**
     * This is null unless the open dialog is an ErrorDialog.
     */
    private val AddFundsViewModel.errorMessage get() = (dialogState as? AddFundsDialog.ErrorDialog)?.errorMessage

    @Test
    fun `routes carry the referrer and the required amount`() {
        // With no arguments, the referrer is "default" and requiredAmount is empty.
        assertEquals("add_funds_route/default?requiredAmount=", AddFundsDestination.createRoute())
        assertEquals("add_funds_route/wallet?requiredAmount=25", AddFundsDestination.createRoute("wallet", 25))
    }

    @Test
    fun `the default method is picked in priority order`() {
        // nuveiCard is copied from visa, so it is also a default card.
        val nuveiCard = visa.copy(id = "card-n", providerToken = "upo-n", provider = ProviderName.NUVEI)
        val nuveiBank = chase.copy(id = "bank-n", accountId = "acc-n", provider = ProviderName.NUVEI, isDefaultAccount = true)
        val defaultChase = chase.copy(isDefaultAccount = true)
        // Each pick starts with no cards and no accounts and with the Nuvei gate on, so only the
        // seeded methods count.
        fun pick(seed: WalletBackend.() -> Unit) = viewModel {
            cards.clear()
            bankAccounts.clear()
            gates += Gate.RELEASE_NUVEI_DEPOSITS
            seed()
        }.defaultDepositMethod
        // The order asserted is: the wallet's PayPal or Venmo choice, then a default non-Nuvei
        // card, then a default non-Nuvei bank account, then a Nuvei card, then a Nuvei bank
        // account.
        assertEquals(DepositMethod.Venmo, pick { cards += visa; walletDefault = DepositMethod.Venmo })
        assertEquals(DepositMethod.PayPal, pick { cards += visa; walletDefault = DepositMethod.PayPal })
        assertEquals(DepositMethod.CreditDebit, pick { cards += nuveiCard; cards += visa; bankAccounts += defaultChase })
        assertEquals(DepositMethod.AeropayACH, pick { cards += nuveiCard; bankAccounts += defaultChase })
        // The Nuvei methods carry ids: a card carries its providerToken and a bank account its
        // accountId.
        assertEquals(DepositMethod.NuveiCreditDebit("upo-n"), pick { cards += nuveiCard; bankAccounts += nuveiBank })
        assertEquals(DepositMethod.NuveiBankAccount("acc-n"), pick { bankAccounts += nuveiBank })
        // A non-default card alone yields no default method.
        assertNull(pick { cards += visa.copy(isDefault = false) })
    }

    @Test
    fun `fees follow the method, an override winning over the default`() {
        val vm = viewModel {
            configuration.value = Configuration(
                creditCardDepositFeeRate = 0.01, creditCardDepositFeeFixed = 1.0,
                nuveiCCDepositFeeRate = 0.02, nuveiCCDepositFeeFixed = 2.0,
                bankDepositFeeRate = 0.03, bankDepositFeeFixed = 3.0,
                nuveiAchDepositFeeRate = 0.04, nuveiAchDepositFeeFixed = 4.0,
                paypalDepositFeeRate = 0.05, paypalDepositFeeFixed = 5.0,
                venmoDepositFeeRate = 0.06, venmoDepositFeeFixed = 6.0,
            )
        }
        listOf(
            DepositMethod.CreditDebit, DepositMethod.NuveiCreditDebit(), DepositMethod.AeropayACH,
            DepositMethod.NuveiBankAccount(), DepositMethod.PayPal, DepositMethod.Venmo,
        ).forEachIndexed { index, method ->
            val choice = SelectedDepositMethod(Unit, method)
            // The rate comes back as 1 plus the fraction, giving 1.01 for CreditDebit up to 1.06
            // for Venmo. The fixed fee runs from 1.0 up to 6.0 in the same order.
            assertEquals(method.toString(), 1.01 + index * 0.01, vm.getFeeRate(choice), 1e-9)
            assertEquals(method.toString(), 1.0 + index, vm.getFixedFee(choice), 1e-9)
        }
        // A null choice falls back to defaultDepositMethod, here CreditDebit, so the rate is 1.01.
        // With no default, the rate is 1.0 and the fixed fee 0.0.
        assertEquals(1.01, vm.getFeeRate(null), 1e-9)
        vm.defaultDepositMethod = null
        assertEquals(1.0, vm.getFeeRate(null), 1e-9)
        assertEquals(0.0, vm.getFixedFee(null), 1e-9)
    }

    @Test
    fun `the range check takes both bounds`() {
        val vm = viewModel()
        // Both 4 (below the minimum of 5) and 1001 (above the maximum of 1000) are rejected before
        // any security prompt. Resetting the dialog keeps the next check from reading the earlier
        // message.
        for (amount in listOf(4, 1001)) {
            vm.updateAmount(amount)
            vm.depositFunds(context, null)
            assertEquals("Please enter an amount between $5.00 and $1000.00", vm.errorMessage)
            assertFalse(vm.deviceSecurityRequired)
            vm.updateDialogState(AddFundsDialog.None)
        }
        // Both bounds pass. With no screen lock under Robolectric, the deposit stops at
        // deviceSecurityRequired, which hideSecurityRequired clears.
        for (amount in listOf(5, 1000)) {
            vm.updateAmount(amount)
            vm.depositFunds(context, null)
            assertTrue("no screen lock here", vm.deviceSecurityRequired)
            assertEquals(AddFundsUiState.Loaded, vm.uiState.value)
            assertNull(vm.errorMessage)
            vm.hideSecurityRequired()
        }
    }

    @Test
    fun `the remaining match shrinks by what the deposit used, down to zero`() {
        // Expected remaining is 50 − amount × 0.5, floored at zero: 50 − 20 × 0.5 = 40, while 50 −
        // 200 × 0.5 = −50 gives 0.
        for ((amount, remaining) in listOf(20 to 40.0, 200 to 0.0)) {
            val vm = viewModel {
                configuration.value = configuration.value!!.copy(depositBonusEnabled = true, depositBonusMultiplier = 0.5)
                depositBonus = 50.0
            }
            // The test waits for the bonus to load so the shrink is measured from 50.
            awaitTrue { vm.depositInfoState.promotionalAmount == 50.0 }
            vm.updateAmount(amount)
            // The PayPal deposit step is called directly, with a fixed nonce, payer and device
            // data.
            vm.completePaypalDeposit("nonce", "payer", "device")
            awaitTrue { vm.depositInfoState.promotionalAmount == remaining }
        }
    }

    @Test
    fun `deleting a method that is not the default keeps the default`() {
        // With a second account, deleting bank-2 leaves only chase. The default stays the default
        // visa card.
        val vm = viewModel { bankAccounts += chase.copy(id = "bank-2", displayName = "Ally Savings") }
        vm.deleteLinkedDepositMethod("bank-2", DepositMethod.AeropayACH)
        awaitTrue { vm.userBankAccounts.size == 1 && vm.uiState.value == AddFundsUiState.Loaded }
        assertEquals(DepositMethod.CreditDebit, vm.defaultDepositMethod)
        assertTrue(vm.userCreditCards.single().defaultCard)
    }

    @Test
    fun `a Nuvei deposit without a method opens nothing`() {
        val vm = viewModel { gates += Gate.RELEASE_NUVEI_DEPOSITS }
        // The gate is on, so the request reaches the Nuvei path, and with None the sheet stays
        // Hidden.
        vm.depositFundsViaNuvei(NuveiUrlPaymentMethod.None)
        assertEquals("Something went wrong. Please select payment method again.", vm.errorMessage)
        assertEquals(NuveiBottomSheetState.Hidden, vm.nuveiBottomSheetState.value)
    }

    @Test
    fun `a Braintree token that fails shows its message`() {
        // The default becomes PayPal, so depositing asks for a Braintree token. The test expects
        // the failure as the error text, no token kept, and the screen back at Loaded.
        val vm = viewModel { walletDefault = DepositMethod.PayPal }
        vm.depositFunds(context, null)
        // The token request is asynchronous, so the test waits for the message.
        awaitTrue { vm.errorMessage != null }
        assertEquals("PayPal and Venmo are not available right now.", vm.errorMessage)
        assertNull(vm.braintreeClientToken)
        assertEquals(AddFundsUiState.Loaded, vm.uiState.value)
    }
}
