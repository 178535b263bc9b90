/*
 * Renders the deposit-method row of the add-funds flow as a full-width button. When a usable
 * method is selected, the button names the bank account, card, PayPal or Venmo behind it and shows
 * a "Change" label. When no usable method is selected, it shows a prompt to choose one. The public
 * entry point only checks for null, and the private helper then matches on the method's subtype.
 * Card and bank details arrive as lambdas, which are called only inside the branch that displays
 * them. Every variant sends its click to the same add-payment-method callback.
 */
package com.vellazo.add_funds_flow.screens.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.button.LucraButtonDefaults
import com.vellazo.core.designsystem.component.button.LucraStartImageEndTextTextButton
import com.vellazo.core.designsystem.component.button.LucraTextButton
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.ButtonTextFont
import com.vellazo.core.designsystem.theme.backgroundDimColor
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSecondaryColor
import com.vellazo.data.model.BraintreeSupportedPaymentMethod
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.ProviderName
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import com.vellazo.type.card_status_types_enum
import com.vellazo.type.card_types_enum
import java.util.UUID

/**
 * Callers pass the selected method, which may be null, plus suppliers for the matching card or
 * bank details. Tapping any variant runs addPaymentMethod.
 */
@Composable
fun SelectedDepositMethodButton(
    defaultDepositMethod: DepositMethod?,
    defaultCard: () -> UserCreditCardInfo,
    defaultBankAccount: () -> UserACHInfo,
    addPaymentMethod: () -> Unit
) {
    // The helper composable returns Unit, which is non-null, so the run block executes only when
    // defaultDepositMethod itself is null.
    defaultDepositMethod?.let {
        DefaultDepositMethodExists(
            defaultDepositMethod = defaultDepositMethod,
            defaultCard = defaultCard,
            defaultBankAccount = defaultBankAccount,
            addPaymentMethod = addPaymentMethod
        )
    } ?: run {
        DefaultDepositMethodDoesNotExists(addPaymentMethod)
    }
}

/**
 * Picks one layout per method subtype. Subtypes it does not recognise fall through to the same
 * prompt shown for a null method.
 */
@Composable
private fun DefaultDepositMethodExists(
    defaultDepositMethod: DepositMethod,
    defaultCard: () -> UserCreditCardInfo,
    defaultBankAccount: () -> UserACHInfo,
    addPaymentMethod: () -> Unit
) {
    // Nuvei methods only count as selected once they carry a upoId
    when {
        // AeropayACH always qualifies. A NuveiBankAccount with a null upoId matches none of the
        // later branches either, so it ends at the else prompt.
        defaultDepositMethod is DepositMethod.AeropayACH ||
            (defaultDepositMethod as? DepositMethod.NuveiBankAccount)?.upoId != null -> {
            // The bank supplier is invoked only in this branch, so it must yield an account only
            // when a bank method is selected.
            val account = defaultBankAccount()
            LucraStartImageEndTextTextButton(
                onClick = addPaymentMethod,
                text = account.displayName,
                startImagePainter = painterResource(LucraIcons.bank),
                endButtonText = "Change",
                textStyle = ButtonTextFont(),
                modifier = Modifier.fillMaxWidth(),
                colors = LucraButtonDefaults.textButtonColors(
                    containerColor = backgroundDimColor(),
                    contentColor = onBackgroundColor()
                ),
                contentPadding = PaddingValues(16.dp, 4.dp)
            )
        }
        defaultDepositMethod is DepositMethod.CreditDebit ||
            (defaultDepositMethod as? DepositMethod.NuveiCreditDebit)?.upoId != null -> {
            // The card supplier is likewise called only for card methods. The label pairs the
            // issuer with the last four digits, so issuer "Visa" and last4 "1234" show as "Visa -
            // 1234".
            val card = defaultCard()
            LucraStartImageEndTextTextButton(
                onClick = addPaymentMethod,
                text = "${card.issuer} - ${card.last4}",
                startImagePainter = painterResource(LucraIcons.findCardIconByName(card.issuer)),
                endButtonText = "Change",
                textStyle = ButtonTextFont(),
                modifier = Modifier.fillMaxWidth(),
                colors = LucraButtonDefaults.textButtonColors(
                    containerColor = backgroundDimColor(),
                    contentColor = onBackgroundColor()
                ),
                contentPadding = PaddingValues(16.dp, 4.dp)
            )
        }
        // Both wallets share one layout. Only the label, taken from
        // BraintreeSupportedPaymentMethod.getHumanFriendlyName, and the icon differ between them.
        defaultDepositMethod is DepositMethod.PayPal || defaultDepositMethod is DepositMethod.Venmo -> {
            LucraStartImageEndTextTextButton(
                onClick = addPaymentMethod,
                text = BraintreeSupportedPaymentMethod.getHumanFriendlyName(defaultDepositMethod),
                startImagePainter = painterResource(
                    when (defaultDepositMethod) {
                        // The outer branch admits only PayPal or Venmo, so anything that fails
                        // this equality check here is Venmo.
                        DepositMethod.PayPal -> LucraIcons.paypal
                        else -> LucraIcons.venmo
                    }
                ),
                endButtonText = "Change",
                textStyle = ButtonTextFont(),
                modifier = Modifier.fillMaxWidth(),
                colors = LucraButtonDefaults.textButtonColors(
                    containerColor = backgroundDimColor(),
                    contentColor = onBackgroundColor()
                ),
                contentPadding = PaddingValues(16.dp, 4.dp)
            )
        }
        else -> DefaultDepositMethodDoesNotExists(addPaymentMethod)
    }
}

/**
 * Serves both the null case and the fallback for unrecognised or incomplete methods. It uses an
 * arrow icon instead of a "Change" label.
 */
@Composable
private fun DefaultDepositMethodDoesNotExists(navigateToAddPaymentMethod: () -> Unit) {
    // Padding is a uniform 16dp here, unlike the 16 by 4 dp used by the selected-method variants.
    LucraTextButton(
        text = "Select Deposit Method",
        modifier = Modifier.fillMaxWidth(),
        startImagePainter = painterResource(LucraIcons.rightArrow),
        colors = LucraButtonDefaults.textButtonColors(
            containerColor = backgroundDimColor(),
            contentColor = onBackgroundColor()
        ),
        contentPadding = PaddingValues(16.dp),
        textStyle = ButtonTextFont(),
        textColor = onSecondaryColor(),
        onClick = { navigateToAddPaymentMethod() }
    )
}

/**
 * Previews the bank branch via AeropayACH, so only the bank-account lambda is called. The card
 * lambda is built only because the signature requires it.
 */
@Preview
@Composable
private fun PreviewDefaultDepositMethodExists() {
    DefaultDepositMethodExists(
        defaultDepositMethod = DepositMethod.AeropayACH,
        defaultCard = {
            UserCreditCardInfo(
                id = UUID.randomUUID(),
                providerToken = "provider_token_example",
                expMonth = 12,
                expYear = 2025,
                last4 = "1234",
                type = card_types_enum.credit,
                isDefault = true,
                displayName = "Bank of Kotlin",
                firstName = "John",
                lastName = "Doe",
                address1 = "123 Kotlin St",
                address2 = null,
                city = "Kotlinville",
                state = "KT",
                zip = "12345",
                status = card_status_types_enum.VALID,
                provider = ProviderName.NMI
            )
        },
        defaultBankAccount = {
            UserACHInfo(
                displayName = "Bank of Kotlin",
                id = UUID.randomUUID(),
                last4 = "1234",
                isVerified = true,
                provider = ProviderName.NMI
            )
        },
        addPaymentMethod = {}
    )
}

/**
 * Previews the select-method prompt with a no-op click handler.
 */
@Preview
@Composable
private fun PreviewDefaultDepositMethodDoesNotExists() {
    DefaultDepositMethodDoesNotExists(navigateToAddPaymentMethod = {})
}
