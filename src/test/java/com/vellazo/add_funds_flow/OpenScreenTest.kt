/*
 * Checks what the screen shows on opening: the amounts, chosen method, fee text and match offer
 * taken from the wallet and configuration. It also checks which saved methods the sheet offers by
 * provider and gate, the amount a route can require, both deep links, and the button when nothing
 * is saved.
 */
package com.vellazo.add_funds_flow

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.vellazo.add_funds_flow.navigation.AddFundsDestination
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.ProviderName
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import com.vellazo.data.repository.feature_flag.impl.Gate
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OpenScreenTest : AddFundsTest() {
    /**
     * Two extra methods, one per provider: NUVEI methods are listed only with the Nuvei gate on,
     * and AEROSYNC methods not at all.
     */
    private val nuveiCard = UserCreditCardInfo(id = "card-2", last4 = "1111", issuer = "Mastercard", providerToken = "upo-2", provider = ProviderName.NUVEI)
    private val aerosyncBank = UserACHInfo(displayName = "Old Bank", id = "bank-2", accountId = "acc-2", provider = ProviderName.AEROSYNC)

    @Test
    fun `the screen loads the wallet, its configuration and the deposit match`() {
        start(wallet {
            cards += nuveiCard
            bankAccounts += aerosyncBank
            configuration.value = configuration.value!!.copy(defaultDepositAmount = 30, depositBonusEnabled = true, depositBonusMultiplier = 0.5)
            depositBonus = 40.0
        })
        // 30 is the configured default, so the agreement reads 30 × 1.03 + 0.50 = $31.40. The
        // match text comes from the 0.5 multiplier and the $40 bonus left.
        listOf("Add Funds", "30", "$10", "$25", "$50", "Visa - 4242", "Change", "Deposit Funds",
            "By continuing I agree to pay $31.40 (deposit plus 3% service fee and $0.5 flat fee)",
            "We'll match 50% of your deposit, up to $40.00!").forEach { assertTrue(it, has(it)) }
        click("Visa - 4242")
        await("Select Payment Method")
        assertTrue(has("Chase Checking"))
        assertFalse("AEROSYNC is never offered", has("Old Bank"))
        assertFalse("NUVEI waits for its gate", has("Mastercard - 1111"))
        assertFalse(has("Add Credit Card"))
    }

    @Test
    fun `with the Nuvei gate on, Nuvei methods are offered`() {
        start(wallet {
            cards += nuveiCard
            gates += Gate.RELEASE_NUVEI_DEPOSITS
        })
        click("Visa - 4242")
        await("Select Payment Method")
        assertTrue(has("Mastercard - 1111"))
        assertTrue(has("Add Credit Card"))
        assertTrue(has("Add Bank Account"))
    }

    @Test
    fun `the route's required amount wins over the configured one`() {
        // The route carries 35 as a required amount, which replaces the configured default, so the
        // total is 35 × 1.03 + 0.50 = $36.55.
        val intent = Intent(ApplicationProvider.getApplicationContext(), AddFundsActivity::class.java)
            .putExtra(AddFundsActivity.EXTRA_ROUTE, AddFundsDestination.createRoute("wallet", 35))
        start(wallet(), intent)
        assertTrue(has("35"))
        assertTrue(has("$36.55"))
    }

    @Test
    fun `both deep links open the screen`() {
        for (link in listOf("https://www.sportsapp.example/navigate/AddFunds", "https://www.sportsapp.example/AddFunds")) {
            start(wallet(), Intent(Intent.ACTION_VIEW, Uri.parse(link), ApplicationProvider.getApplicationContext(), AddFundsActivity::class.java))
            assertTrue(link, has("Add Funds"))
            // The scenario is closed before the next start, so each link is checked on a screen of
            // its own.
            scenario.close()
        }
    }

    @Test
    fun `with no saved method the button asks for one`() {
        // With no cards or accounts and an empty Configuration, nothing can be preselected.
        start(wallet { cards.clear(); bankAccounts.clear(); configuration.value = Configuration() })
        assertTrue(has("Select Deposit Method"))
    }
}
