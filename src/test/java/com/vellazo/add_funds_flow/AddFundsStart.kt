/*
 * The README's start command: launches AddFundsActivity under Robolectric on a wallet seeded with
 * a signed-in user, a saved card and a bank account, prints the texts on the screen and saves a
 * screenshot to target/add-funds-start.png. Not part of the test run (its name is no test's).
 */
package com.vellazo.add_funds_flow

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import com.vellazo.LucraUser
import com.vellazo.backend.WalletBackend
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.ProviderName
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class AddFundsStart {
    init {
        AddFundsActivity.backend = WalletBackend().apply {
            user.value = LucraUser(id = "user-1", username = "sam", isFullKycVerified = true)
            configuration.value = Configuration(
                suggestedDepositAmount = listOf(10, 25, 50),
                creditCardDepositFeeRate = 0.03,
                creditCardDepositFeeFixed = 0.5,
                depositBonusEnabled = true,
                depositBonusMultiplier = 0.5,
                depositBonusMax = 50.0,
            )
            depositBonus = 40.0
            cards += UserCreditCardInfo(id = "card-1", last4 = "4242", issuer = "Visa", isDefault = true, provider = ProviderName.NMI)
            bankAccounts += UserACHInfo(displayName = "Chase Checking", id = "bank-1", last4 = "6789", provider = ProviderName.NMI)
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<AddFundsActivity>()

    @Test
    fun start() {
        compose.waitUntil(5_000) { compose.onAllNodesWithText("$50").fetchSemanticsNodes().isNotEmpty() }
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
                node.children.flatMap(::texts)
        println("On the screen:")
        texts(compose.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
        val file = File("target/add-funds-start.png")
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
