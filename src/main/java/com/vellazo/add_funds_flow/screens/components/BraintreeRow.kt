/*
 * Draws one selectable row for a Braintree payment method, showing a check mark, a logo and a
 * name, and highlighting the row when it matches the current default deposit method. Tapping the
 * row reports the method to the caller, which owns the default and passes it back in.
 */
package com.vellazo.add_funds_flow.screens.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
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

import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.checkbox_Green
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceBrightColor
import com.vellazo.data.model.BraintreeSupportedPaymentMethod
import com.vellazo.data.model.DepositMethod

@Composable
internal fun BraintreeRow(
    paymentMethod: BraintreeSupportedPaymentMethod,
    defaultDepositMethod: DepositMethod?,
    newDefaultSelected: (depositMethod: DepositMethod) -> Unit
) {

    // A null default never equals the non-null method, so no row is highlighted then.
    val isSelected = paymentMethod == defaultDepositMethod
    // The top padding comes before background and clickable, so the 8dp gap stays unhighlighted
    // and untappable. The inner padding comes after clickable, so the whole padded row takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .background(
                if (isSelected) surfaceBrightColor() else backgroundColor()
            )
            .clickable {
                // The method is handed over as a DepositMethod; the row keeps no selection state
                // of its own.
                newDefaultSelected(paymentMethod)
            }
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        val onColor =
            if (isSelected) onSurfaceColor() else onBackgroundColor()

        // A transparent tint keeps the icon's space when unselected, so logos stay aligned across
        // rows.
        Icon(
            imageVector = LucraIcons.check,
            contentDescription = null,
            tint = if (isSelected) checkbox_Green else Color.Transparent
        )

        // Any method other than PayPal falls through to the venmo logo.
        Image(
            painter = painterResource(id = if (paymentMethod == DepositMethod.PayPal) LucraIcons.paypal else LucraIcons.venmo),
            contentDescription = null,
            modifier = Modifier
                .width(75.dp)
                .padding(start = 8.dp, end = 12.dp),
        )

        Text(
            text = BraintreeSupportedPaymentMethod.getHumanFriendlyName(paymentMethod),
            color = onColor,
            style = h6Font()
        )
    }
}

@Preview
@Composable
private fun PaypalRowPreview() {

    LucraTheme {

        // The PayPal method matches the PayPal default, so the preview shows the selected state.
        BraintreeRow(
            paymentMethod = BraintreeSupportedPaymentMethod.PayPal,
            defaultDepositMethod = DepositMethod.PayPal
        ) {

        }
    }
}
