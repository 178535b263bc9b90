/*
 * Shows a modal bottom sheet where the user picks a deposit method from saved cards, saved bank
 * accounts, PayPal and Venmo (when enabled), and "add new" Nuvei card or bank rows (when Nuvei is
 * available). Each row tap records an analytic event and replaces a single local selection, which
 * stays inside this composable until "Select" is pressed. Select hands the choice to
 * newDefaultSelected and then either starts a Nuvei add flow or asks the caller to close the
 * sheet. Closing from the header or the sheet edges first animates the sheet away, then clears the
 * selection and reports the sheet as hidden.
 */
package com.vellazo.add_funds_flow.screens.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellazo.add_funds_flow.analytic.AddFundsAnalytics
import com.vellazo.core.designsystem.component.PoweredByLucraBanner
import com.vellazo.core.designsystem.component.bottom_sheet.DefaultSlottedBottomSheetHeader
import com.vellazo.core.designsystem.component.bottom_sheet.SlottedBottomSheetModal
import com.vellazo.core.designsystem.component.button.PrimaryButton
import com.vellazo.core.designsystem.theme.LucraFont
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import com.vellazo.logger.model.AnalyticParts

import kotlinx.coroutines.launch

/**
 * The caller owns visibility through showPaymentMethodBottomSheet and
 * updatePaymentMethodSheetVisibility. Ids are typed Any because saved cards and accounts pass
 * their own id, while PayPal, Venmo and the new-Nuvei rows pass Unit.
 */
@Composable
fun AddPaymentMethodBottomSheet(
    userCreditCards: List<UserCreditCardInfo>,
    launchDeleteDialog: (uuid: Any, depositMethod: DepositMethod) -> Unit,
    newDefaultSelected: (id: Any, depositMethod: DepositMethod) -> Unit,
    userBankAccounts: List<UserACHInfo>,
    showPaymentMethodBottomSheet: Boolean,
    updatePaymentMethodSheetVisibility: (visible: Boolean) -> Unit,
    paypalVenmoEnabled: Boolean,
    isNuveiAvailable: Boolean,
    addNuveiPaymentMethod: (nuveiUrlPaymentMethod: NuveiUrlPaymentMethod) -> Unit,
    termsText: @Composable (selectedDepositMethod: SelectedDepositMethod?) -> Unit,
    trackAnalytic: (AnalyticParts) -> Unit
) {
    // Tied to this composition, so a hide animation still running when the sheet leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()

    // Null means nothing is picked yet, and Select then does nothing. Because this uses remember
    // rather than rememberSaveable, the choice is lost if the composition is recreated.
    var localSelectedDepositMethod: SelectedDepositMethod? by remember {
        mutableStateOf(null)
    }

    // Skipping the half-expanded state makes the sheet open straight to full height and hide in
    // one step.
    val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Hides the sheet, then clears the local selection and reports the sheet as closed
    val onDismiss: () -> Unit = {
        scope.launch { modalSheetState.hide() }.invokeOnCompletion {
            // invokeOnCompletion also runs when the hide is cancelled. This check resets state
            // only if the sheet actually ended up hidden.
            if (!modalSheetState.isVisible) {
                localSelectedDepositMethod = null
                updatePaymentMethodSheetVisibility(false)
            }
        }
    }

    // Both the header close button and a dismiss from the edges go through the same onDismiss
    // path.
    SlottedBottomSheetModal(
        isVisible = showPaymentMethodBottomSheet,
        sheetState = modalSheetState,
        topBarContent = {
            DefaultSlottedBottomSheetHeader(
                title = "Select Payment Method",
                titleStyle = LucraFont.PageTitle.textStyle,
                onClose = onDismiss
            )
        },
        onDismissFromEdges = onDismiss
    ) {
        // The number of rows depends on the saved methods and feature flags, so the content
        // scrolls instead of being clipped.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState())
        ) {
            // Tapping a card selects it. The trash icon only forwards to launchDeleteDialog and
            // leaves the current selection unchanged, even if that card is the one selected.
            CreditCardsRow(
                userCreditCards = userCreditCards,
                newDefaultSelected = { id, depositMethod ->
                    trackAnalytic(AddFundsAnalytics.savedCCPressed)
                    localSelectedDepositMethod = SelectedDepositMethod(
                        id = id,
                        depositMethod = depositMethod
                    )
                },
                launchDeleteDialog = { id, depositMethod ->
                    launchDeleteDialog(id, depositMethod)
                },
                defaultDepositMethod = localSelectedDepositMethod,
                isNuvei = isNuveiAvailable
            )

            BankAccountsRow(
                userACHInfo = userBankAccounts,
                newDefaultSelected = { id, depositMethod ->
                    trackAnalytic(AddFundsAnalytics.savedBankAccountPressed)
                    localSelectedDepositMethod =
                        SelectedDepositMethod(
                            id = id,
                            depositMethod = depositMethod
                        )
                },
                launchDeleteDialog = { id, depositMethod ->
                    launchDeleteDialog(id, depositMethod)
                },
                defaultDepositMethod = localSelectedDepositMethod,
                isNuvei = isNuveiAvailable
            )

            // PayPal and Venmo have no saved id. Their rows compare only the deposit method type
            // against the current selection.
            if (paypalVenmoEnabled) {
                BraintreeRow(
                    paymentMethod = DepositMethod.PayPal,
                    defaultDepositMethod = localSelectedDepositMethod?.depositMethod
                ) {
                    trackAnalytic(AddFundsAnalytics.paypalPressed)
                    localSelectedDepositMethod = SelectedDepositMethod(
                        id = Unit,
                        depositMethod = DepositMethod.PayPal
                    )
                }

                BraintreeRow(
                    paymentMethod = DepositMethod.Venmo,
                    defaultDepositMethod = localSelectedDepositMethod?.depositMethod
                ) {
                    trackAnalytic(AddFundsAnalytics.venmoPressed)
                    localSelectedDepositMethod = SelectedDepositMethod(
                        id = Unit,
                        depositMethod = DepositMethod.Venmo
                    )
                }
            }

            // The two "add new" rows are highlighted by checking whether the selection is a fresh
            // Nuvei card or bank entry. When nothing is selected, both flags are false.
            if (isNuveiAvailable) {
                val isAddCardSelected =
                    localSelectedDepositMethod?.isAddNuveiCreditCard() ?: false

                AddNuveiCreditCardRow(
                    isSelected = isAddCardSelected
                ) {
                    trackAnalytic(AddFundsAnalytics.newCCPressed)
                    // A new NuveiCreditDebit instance is created on every tap, carrying no
                    // saved-card data.
                    localSelectedDepositMethod =
                        SelectedDepositMethod(
                            id = Unit,
                            depositMethod = DepositMethod.NuveiCreditDebit()
                        )
                }

                val isAddACHSelected =
                    localSelectedDepositMethod?.isAddNuveiBank() ?: false

                AddNuveiBankAccountRow(
                    isSelected = isAddACHSelected
                ) {
                    trackAnalytic(AddFundsAnalytics.newBankAccountPressed)

                    localSelectedDepositMethod =
                        SelectedDepositMethod(
                            id = Unit,
                            depositMethod = DepositMethod.NuveiBankAccount()
                        )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // The terms are recomposed with each change of selection, and they receive null
                // before anything is picked.
                termsText(localSelectedDepositMethod)
            }

            Spacer(modifier = Modifier.height(16.dp))

            // For example, if PayPal is selected, Select calls newDefaultSelected(Unit, PayPal)
            // and then updatePaymentMethodSheetVisibility(false). Unlike onDismiss, this path
            // leaves the local selection set.
            PrimaryButton(
                text = "Select",
                onClick = {
                    localSelectedDepositMethod?.let {
                        // This is called for every choice, including the new-Nuvei entries, and
                        // always before any add flow starts.
                        newDefaultSelected(
                            it.id,
                            it.depositMethod
                        )

                        // A new Nuvei bank selection opens the ACH add flow and a new Nuvei card
                        // selection opens the card flow. In both cases this code does not report
                        // the sheet as closed.
                        if (it.isAddNuveiBank()) {
                            addNuveiPaymentMethod(NuveiUrlPaymentMethod.ACH)
                        } else if (it.isAddNuveiCreditCard()) {
                            addNuveiPaymentMethod(NuveiUrlPaymentMethod.CreditCard)
                        } else {
                            // Saved methods, PayPal and Venmo close the sheet only by reporting
                            // false. The sheet then hides through isVisible, not through the
                            // animated onDismiss path.
                            updatePaymentMethodSheetVisibility(false)
                        }
                    }
                },
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
            )

            Spacer(Modifier.height(32.dp))

            // The banner has a fixed width and is centred in the column, and its bottom padding
            // keeps it clear of the sheet's lower edge.
            PoweredByLucraBanner(
                modifier = Modifier
                    .width(300.dp)
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 64.dp)
            )
        }
    }
}
