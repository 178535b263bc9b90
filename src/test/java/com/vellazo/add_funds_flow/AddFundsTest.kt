/*
 * Shared set-up of the job tests: a wallet seeded for the test user, and the start activity
 * launched on it under Robolectric, driven through its Compose UI.
 */
package com.vellazo.add_funds_flow

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.vellazo.LucraUser
import com.vellazo.backend.WalletBackend
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.ProviderName
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

val visa = UserCreditCardInfo(id = "card-1", last4 = "4242", issuer = "Visa", providerToken = "upo-card-1", isDefault = true, provider = ProviderName.NMI)
val chase = UserACHInfo(displayName = "Chase Checking", id = "bank-1", last4 = "6789", accountId = "upo-bank-1", provider = ProviderName.NMI)

/** A signed-in, verified user with a default Visa card and a bank account; card fees 3% + $0.50. */
fun wallet(seed: WalletBackend.() -> Unit = {}) = WalletBackend().apply {
    user.value = LucraUser(id = "user-1", username = "sam", isFullKycVerified = true)
    configuration.value = Configuration(
        suggestedDepositAmount = listOf(10, 25, 50),
        creditCardDepositFeeRate = 0.03,
        creditCardDepositFeeFixed = 0.5,
    )
    cards += visa
    bankAccounts += chase
    seed()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
abstract class AddFundsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var backend: WalletBackend
    lateinit var scenario: ActivityScenario<AddFundsActivity>

    /** Starts the activity on the wallet and waits until the screen has loaded its configuration. */
    fun start(wallet: WalletBackend, intent: Intent = Intent(ApplicationProvider.getApplicationContext(), AddFundsActivity::class.java)) {
        backend = wallet
        AddFundsActivity.backend = wallet
        scenario = ActivityScenario.launchActivityForResult(intent)
        await("$" + wallet.configuration.value!!.suggestedDepositAmount.last())
        await { !has("Loading...") }
    }

    fun has(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun await(text: String) = await { has(text) }

    /** Waits, letting the main looper and Compose run, until the condition holds. */
    fun await(condition: () -> Boolean) = compose.waitUntil(5_000) {
        compose.waitForIdle()
        condition()
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    val activity: AddFundsActivity
        get() {
            lateinit var found: AddFundsActivity
            scenario.onActivity { found = it }
            return found
        }

    /** Gives the device a screen lock (for user 0, the one the test runs as, too). */
    fun screenLock(on: Boolean) = shadowOf(activity.getSystemService(KeyguardManager::class.java)).run {
        setIsDeviceSecure(on)
        setIsDeviceSecure(0, on)
    }

    /** A row of the payment-method sheet, not the button on the screen that names the same method. */
    fun row(text: String) = compose.onNode(hasText(text) and hasClickAction() and !hasText("Change"))

    fun openSheet(button: String) {
        click(button)
        await("Select Payment Method")
    }

    /** Deposit Funds, then the location prompt's Continue. */
    fun deposit() {
        click("Deposit Funds")
        await("Location Required")
        click("Continue")
    }

    /** Answers the activity that the screen started for result, as the platform would. */
    fun answerStartedActivity(resultCode: Int = Activity.RESULT_OK, data: Intent? = null): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, resultCode, data)
        return started
    }
}
