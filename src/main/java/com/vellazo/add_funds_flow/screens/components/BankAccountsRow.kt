/*
 * Draws one tappable row per bank account and highlights the row that matches the current default
 * deposit method. Each row builds a deposit method for its account and passes it, with the account
 * id, to either the select callback or the delete callback. The caller owns the selection: the
 * highlight moves only when it recomposes this with a new defaultDepositMethod. A preview renders
 * two sample accounts.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.button.LucraFlatButton
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.checkbox_Green
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceBrightColor
import com.vellazo.data.model.BankAccountType
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.ProviderName
import com.vellazo.data.model.UserACHInfo

/** Renders a section containing a list of rows, one per bank account. */
@Composable
fun BankAccountsRow(
    userACHInfo: List<UserACHInfo>,
    newDefaultSelected: (Any/*id*/, DepositMethod) -> Unit,
    launchDeleteDialog: (Any/*id*/, DepositMethod) -> Unit,
    defaultDepositMethod: SelectedDepositMethod?,
    isNuvei: Boolean
) {
    for (bankInfo in userACHInfo) {
        // With isNuvei each row gets its own method carrying its accountId, so accountId "1234"
        // gives NuveiBankAccount("1234"). Otherwise every row shares AeropayACH, and only the id
        // passed alongside tells rows apart.
        val bankAccountType: BankAccountType = if (isNuvei) DepositMethod.NuveiBankAccount(bankInfo.accountId)
        else DepositMethod.AeropayACH
        // Both tests must pass, so a default of another method type with an equal id does not
        // highlight a bank row. A null default never highlights, because the is check fails on
        // null.
        val isSelected = bankInfo.id == defaultDepositMethod?.id &&
                defaultDepositMethod?.depositMethod is BankAccountType
        // The top padding comes before background, so an 8dp uncoloured gap separates rows. The
        // inner padding comes after clickable, so taps on the padded area still select. The
        // remember keys keep the click lambda stable until the callback, the account or its method
        // changes.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .background(color = if (isSelected) surfaceBrightColor() else backgroundColor())
            .clickable(onClick = remember(newDefaultSelected, bankInfo, bankAccountType) {
                { newDefaultSelected(bankInfo.id, bankAccountType) }
            })
            .padding(vertical = 8.dp, horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            val textColor = if (isSelected) onSurfaceColor() else onBackgroundColor()
            // The check icon is always laid out and only turns transparent, so names line up
            // across selected and unselected rows.
            Icon(
                imageVector = LucraIcons.check,
                tint = if (isSelected) checkbox_Green else Color.Transparent,
                contentDescription = null
            )
            Image(
                painter = painterResource(id = LucraIcons.bank),
                modifier = Modifier
                    .width(75.dp)
                    .padding(start = 8.dp, end = 12.dp),
                contentDescription = null,
                colorFilter = ColorFilter.tint(textColor)
            )
            Text(text = bankInfo.displayName, style = h6Font(), color = textColor)
            // The weighted spacer takes the remaining width and pushes the delete button to the
            // row's end.
            Spacer(modifier = Modifier.weight(1f))
            // Delete reports the same id and method pair that selection would, keyed the same way.
            LucraFlatButton(
                text = "delete",
                textColor = textColor,
                onClick = remember(launchDeleteDialog, bankInfo, bankAccountType) {
                    { launchDeleteDialog(bankInfo.id, bankAccountType) }
                })
        }
    }
}

@Preview
@Composable
private fun BankAccountsRowPreview() {
    val userACHInfo = listOf(
        UserACHInfo(displayName = "Bank of America", id = "1", accountId = "1234", isLinked = true, provider = ProviderName.AEROSYNC),
        UserACHInfo(displayName = "Chase", id = "2", accountId = "5678", isLinked = false, provider = ProviderName.AEROSYNC)
    )
    // No default is given, so neither sample row is highlighted.
    BankAccountsRow(
        userACHInfo = userACHInfo,
        newDefaultSelected = remember { { _, _ -> } },
        launchDeleteDialog = remember { { _, _ -> } },
        defaultDepositMethod = null,
        isNuvei = false
    )
}
