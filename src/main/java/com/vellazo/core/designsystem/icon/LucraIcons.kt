/*
 * The feature's icons: placeholder drawables, one solid shape each, and the check mark drawn as a
 * vector.
 */
package com.vellazo.core.designsystem.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.vellazo.feature.add_funds_flow.R

object LucraIcons {
    val closeIcon = R.drawable.ic_close
    val editIcon = R.drawable.ic_edit
    val bank = R.drawable.ic_bank
    val creditCardIcon = R.drawable.ic_credit_card
    val paypal = R.drawable.ic_paypal
    val venmo = R.drawable.ic_venmo
    val rightArrow = R.drawable.ic_right_arrow

    val check: ImageVector = ImageVector.Builder("check", 24.dp, 24.dp, 24f, 24f)
        .path(fill = SolidColor(Color.Black)) {
            moveTo(9f, 16.2f)
            lineTo(4.8f, 12f)
            lineTo(3.4f, 13.4f)
            lineTo(9f, 19f)
            lineTo(21f, 7f)
            lineTo(19.6f, 5.6f)
            close()
        }
        .build()

    /** The card image for an issuer; issuers without their own image get the plain card. */
    fun findCardIconByName(issuer: String): Int = when (issuer.lowercase()) {
        "visa" -> R.drawable.ic_card_visa
        "mastercard" -> R.drawable.ic_card_mastercard
        "amex", "american express" -> R.drawable.ic_card_amex
        else -> creditCardIcon
    }
}
