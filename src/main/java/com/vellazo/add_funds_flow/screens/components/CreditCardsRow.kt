/*
 * Draws one clickable row per saved card and reports taps through callbacks; the row holds no
 * state of its own. Each row is highlighted when its id matches the id in defaultDepositMethod.
 * Tapping the row sends the card id and a deposit method to newDefaultSelected. The delete button
 * sends the same pair to launchDeleteDialog. isNuvei decides which deposit method both callbacks
 * get.
 */
package com.vellazo.add_funds_flow.screens.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.button.LucraFlatButton
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.checkbox_Green
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceBrightColor
import com.vellazo.data.model.CreditCardType
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.UserCreditCardInfo

@Composable
fun CreditCardsRow(
    userCreditCards: List<UserCreditCardInfo>,
    newDefaultSelected: (id: Any, depositMethod: DepositMethod) -> Unit,
    launchDeleteDialog: (id: Any, depositMethod: DepositMethod) -> Unit,
    defaultDepositMethod: SelectedDepositMethod?,
    isNuvei: Boolean,
) {
    userCreditCards.forEach { creditCardInfo ->
        val isSelected =
            defaultDepositMethod?.id == creditCardInfo.id && defaultDepositMethod.depositMethod is CreditCardType

        // In Nuvei mode the card's providerToken goes in as upoId, so the method points at this
        // stored card. Otherwise the plain credit/debit method is used. Both callbacks receive
        // this same value.
        val cardDepositMethod = if (isNuvei) {
            DepositMethod.NuveiCreditDebit(upoId = creditCardInfo.providerToken)
        } else {
            DepositMethod.CreditDebit
        }
        // Modifier order matters here. The first top padding sits outside the background and the
        // click area, which leaves an 8dp gap between rows. The later padding sits inside the
        // highlight.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .background(if (isSelected) surfaceBrightColor() else backgroundColor())
                .clickable {
                    newDefaultSelected(creditCardInfo.id, cardDepositMethod)
                }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val onColor = if (isSelected) onSurfaceColor() else onBackgroundColor()
            // The check icon is always drawn, and is only made transparent when the row is not
            // selected. This keeps the card image at the same offset in every row.
            Icon(
                imageVector = LucraIcons.check,
                contentDescription = null,
                tint = if (isSelected) checkbox_Green else Color.Transparent
            )
            // The issuer string picks the card image.
            Image(
                painter = painterResource(id = LucraIcons.findCardIconByName(creditCardInfo.issuer)),
                contentDescription = null,
                modifier = Modifier
                    .width(75.dp)
                    .padding(start = 8.dp, end = 12.dp)
            )

            // For example, issuer "AMEX" with last4 "1234" shows "AMEX - 1234".
            Text(
                text = "${creditCardInfo.issuer} - ${creditCardInfo.last4}",
                color = onColor,
                style = h6Font(),
            )
            // The weighted spacer takes the leftover width and pushes the delete button to the
            // row's end.
            Spacer(modifier = Modifier.weight(1f))
            LucraFlatButton(
                text = "delete",
                textColor = onColor
            ) {
                // Delete passes the same id and method as selection, so a Nuvei card keeps its
                // upoId here as well.
                launchDeleteDialog(
                    creditCardInfo.id,
                    cardDepositMethod
                )
            }
        }
    }
}

@Preview
@Composable
private fun CreditCardsRowPreview() {
    LucraTheme {
        // The preview shows a single AMEX card whose id "1234" matches the default's id.
        CreditCardsRow(
            userCreditCards = listOf(
                UserCreditCardInfo(
                    last4 = "1234",
                    issuer = "AMEX",
                    cardType = CreditCardType("AMEX"),
                    id = "1234"
                )
            ),
            newDefaultSelected = { _, _ -> },
            launchDeleteDialog = { _, _ -> },
            SelectedDepositMethod("1234", DepositMethod.CreditDebit),
            isNuvei = false
        )
    }
}
