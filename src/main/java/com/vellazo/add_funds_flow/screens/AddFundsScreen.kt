/*
 * Renders the add-funds screen as one stateless composable: all data comes in as parameters and
 * every user action goes back out through callbacks, so the caller owns the state. Overlays are
 * drawn from the incoming state and flags rather than by navigation: the delete confirmation,
 * loading dialog, location prompt, payment-method sheet and error dialog. The deposit button and a
 * method picked in the sheet pass through the same gate. That gate sends the user to demographic
 * collection or identity verification when needed, and otherwise shows a location prompt whose
 * confirm runs the stored action. A private helper builds the fee agreement text used both on the
 * screen and inside the sheet.
 */
package com.vellazo.add_funds_flow.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellazo.LucraUser
import com.vellazo.VerificationProcedure
import com.vellazo.add_funds_flow.analytic.AddFundsAnalytics
import com.vellazo.add_funds_flow.screens.components.AddPaymentMethodBottomSheet
import com.vellazo.add_funds_flow.screens.components.QuickAmountCircle
import com.vellazo.add_funds_flow.screens.components.SelectedDepositMethod
import com.vellazo.add_funds_flow.screens.components.SelectedDepositMethodButton
import com.vellazo.add_funds_flow.view_models.AddFundsDialog
import com.vellazo.add_funds_flow.view_models.AddFundsUiState
import com.vellazo.common.formatPercentage
import com.vellazo.core.designsystem.component.AmountTextField
import com.vellazo.core.designsystem.component.PermissionActionContents
import com.vellazo.core.designsystem.component.PermissionActions
import com.vellazo.core.designsystem.component.PoweredByLucraBanner
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.button.PrimaryButton
import com.vellazo.core.designsystem.component.dialog.LoadingDialog
import com.vellazo.core.designsystem.component.dialog.SimpleTextDialog
import com.vellazo.core.designsystem.component.dialog.SlottedDialog
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.LocalSafePadding
import com.vellazo.core.designsystem.theme.Medium_Purple
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceColor
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.data.model.DepositInfo
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.UserACHInfo
import com.vellazo.data.model.UserCreditCardInfo
import com.vellazo.feature.add_funds_flow.R
import com.vellazo.logger.model.AnalyticParts

/**
 * This top-level composable handles displaying the views for the Add Funds flow on a single screen,
 * as dialogs and bottom sheets are used to show each view.
 */
@Composable
fun AddFundScreen(
    onBackClick: () -> Unit,
    addFundsUiState: AddFundsUiState,
    depositInfoState: DepositInfo,
    updateAmount: (Int) -> Unit = {},
    depositFunds: () -> Unit = {},
    maxDepositAmount: Int,
    defaultDepositMethod: DepositMethod? = null,
    defaultCard: () -> UserCreditCardInfo,
    defaultBankAccount: () -> UserACHInfo,
    currentUser: LucraUser? = null,
    navigateToIdVerification: () -> Unit,
    navigateToDemographicCollection: () -> Unit = {},
    deferKycUntilWithdrawal: Boolean = false,
    requiresDemographicCollection: Boolean = false,
    userCreditCards: List<UserCreditCardInfo>,
    launchDeleteDialog: (Any, DepositMethod) -> Unit,
    newDefaultSelected: (Any, DepositMethod) -> Unit,
    userBankAccounts: List<UserACHInfo>,
    dismissDialog: () -> Unit,
    deleteLinkedDepositMethod: (Any, DepositMethod) -> Unit,
    showPaymentMethodBottomSheet: Boolean,
    updatePaymentMethodSheetVisibility: (Boolean) -> Unit,
    suggestedDepositAmounts: List<Int>,
    paypalVenmoEnabled: Boolean,
    getFeeRate: (SelectedDepositMethod?) -> Double,
    getFeeFixed: (SelectedDepositMethod?) -> Double,
    isNuveiAvailable: Boolean,
    dialog: AddFundsDialog,
    updateDialogState: (AddFundsDialog) -> Unit,
    showNuveiBottomSheet: (NuveiUrlPaymentMethod) -> Unit,
    trackAnalytics: (AnalyticParts) -> Unit,
) {
    // The delete confirmation appears only while the UI state is one of the two delete variants;
    // any other state renders no dialog here.
    if (addFundsUiState is AddFundsUiState.DeleteCard || addFundsUiState is AddFundsUiState.DeleteBankAccount) {
        // The dialog body, for example "Delete Payment Method Visa - 4242?" for a card. The else
        // branch cannot be reached inside the enclosing check but keeps the when exhaustive.
        val body = when (addFundsUiState) {
            is AddFundsUiState.DeleteCard -> "Delete Payment Method ${addFundsUiState.userCreditCardInfo.issuer} - ${addFundsUiState.userCreditCardInfo.last4}?"
            is AddFundsUiState.DeleteBankAccount -> "Delete Payment Method ${addFundsUiState.userACHInfo.displayName} - ${addFundsUiState.userACHInfo.lastFour}?"
            else -> ""
        }
        // The confirm lambda is keyed on the state and the delete callback, so it is rebuilt
        // whenever either changes and always deletes the item currently shown. It passes the
        // card's or bank account's id together with its depositMethod.
        val onConfirm = remember(addFundsUiState, deleteLinkedDepositMethod) {
            {
                // This re-checks the variant because the lambda captures the state as the wider
                // AddFundsUiState type.
                when (addFundsUiState) {
                    is AddFundsUiState.DeleteCard -> deleteLinkedDepositMethod(
                        addFundsUiState.userCreditCardInfo.id,
                        addFundsUiState.depositMethod
                    )

                    is AddFundsUiState.DeleteBankAccount -> deleteLinkedDepositMethod(
                        addFundsUiState.userACHInfo.id,
                        addFundsUiState.depositMethod
                    )

                    else -> {}
                }
            }
        }
        // Cancel and an outside dismiss both route to dismissDialog, so only the positive button
        // triggers a deletion.
        SlottedDialog(
            title = "Delete Payment Method",
            body = body,
            backgroundColor = Color.White,
            headerColor = Color.Black,
            positiveText = "Delete",
            positiveButtonColor = Color.Black,
            positiveButtonFontColor = Color.White,
            negativeText = "Cancel",
            negativeButtonColor = Color.Black,
            onPositiveButtonClick = onConfirm,
            onDismissRequest = dismissDialog,
            onNegativeButtonClick = dismissDialog
        )
    }

    // Location permission prompt shown before the pending deposit action runs.
    var showLocationPermission by remember { mutableStateOf(false) }
    // Holds the pending deposit action. Defaulted to a no-op lambda.
    var afterLocationPermitted: () -> Unit by remember { mutableStateOf({}) }

    // The location prompt is the last step before a gated action runs. Dismissing it only hides it
    // and leaves the stored action in place until a later confirm or overwrite.
    PermissionActions(
        contents = PermissionActionContents.Location,
        isOpen = showLocationPermission,
        onDismissRequest = remember { { showLocationPermission = false } },
        onConfirm = remember {
            {
                // The order matters: the prompt is hidden first, then the pending action runs,
                // then the slot is reset to a no-op. Without the reset, a later confirm with
                // nothing newly queued would repeat the previous deposit.
                showLocationPermission = false
                afterLocationPermitted()
                afterLocationPermitted = {}
            }
        }
    )

    (addFundsUiState as? AddFundsUiState.Loading)?.loadingText?.ifEmpty { null }?.let {
        // The dialog appears only for a Loading state with non-empty text, because ifEmpty turns
        // "" into null. A Loading state with blank text shows no dialog and is not cancelable by
        // the user.
        LoadingDialog(
            cancelable = false,
            loadingText = it,
            backgroundColor = Color.White,
            contentColor = Color.Black
        )
    }

    // Only the main column, the payment sheet and the error dialog sit inside the theme wrapper.
    // The delete, permission and loading dialogs above are composed outside it, which is why they
    // set explicit colors.
    LucraTheme {
        // Safe padding is applied twice: as the top inset of the app bar and as extra bottom
        // padding on the scrolling content.
        val safePadding = LocalSafePadding.current

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LucraTopAppBar(
                modifier = Modifier.padding(top = safePadding.top),
                titleRes = R.string.add_funds_page_title,
                navigationIcon = painterResource(LucraIcons.closeIcon),
                onNavigationClick = onBackClick
            )
            // The match banner needs both the match flag and at least one dollar left to match.
            // For example, a remaining amount of 0.5 hides it even when isDepositMatch is true.
            if (depositInfoState.isDepositMatch && depositInfoState.remainingDepositMatchAmount >= 1.0) {
                Text(
                    text = "We'll match ${depositInfoState.percentString} of your deposit, up to ${depositInfoState.depositMatchMaxInUSD}!",
                    modifier = Modifier
                        .padding(vertical = 20.dp)
                        .background(surfaceColor(Medium_Purple))
                        .padding(20.dp)
                        .fillMaxWidth(),
                    color = onSurfaceColor(),
                    textAlign = TextAlign.Center,
                    style = BodySmallFont()
                )
            }

            // Only this inner column scrolls; the app bar and match banner stay fixed above it.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight()
                    .padding(16.dp)
                    .padding(bottom = safePadding.bottom),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(32.dp))

                // This local focus flag exists only to hide the edit pencil while the amount field
                // is being edited.
                var amountFieldHasFocus by remember { mutableStateOf(false) }
                // Deposit amount input
                Row(verticalAlignment = Alignment.Top) {
                    val onAmountChange = remember(updateAmount) { { it: Int -> updateAmount(it) } }
                    // Analytics fire only when the field gains focus, not when it loses it, while
                    // the flag follows both transitions.
                    val onFocusChange = remember(trackAnalytics) {
                        { hasFocus: Boolean ->
                            if (hasFocus) {
                                trackAnalytics(AddFundsAnalytics.changeAmountPressed)
                            }
                            amountFieldHasFocus = hasFocus
                        }
                    }
                    // The displayed amount always comes from depositInfoState, so the field
                    // reflects whatever updateAmount stored rather than holding its own value.
                    AmountTextField(
                        onAmountChange = onAmountChange,
                        onFocusChange = onFocusChange,
                        maxDepositAmount = maxDepositAmount,
                        amount = depositInfoState.amount,
                    )

                    if (!amountFieldHasFocus) {
                        Icon(
                            painter = painterResource(id = LucraIcons.editIcon),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(top = 8.dp, start = 4.dp)
                                .size(16.dp),
                            tint = onBackgroundColor(White)
                        )
                    }

                }
                Spacer(Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // One quick-amount circle is drawn per suggested value; an empty list leaves
                    // the row empty.
                    suggestedDepositAmounts.forEach {
                        val onSuggestedClick = remember(trackAnalytics, updateAmount) {
                            { it: String ->
                                trackAnalytics(AddFundsAnalytics.suggestedAmountPressed)
                                // The circle reports its label as text, so the dollar sign is
                                // stripped before parsing, turning "$25" into 25.
                                updateAmount(it.replace("$", "").toInt())
                            }
                        }
                        QuickAmountCircle(
                            amount = it,
                            onSuggestedClick = onSuggestedClick
                        )
                    }
                }
                Spacer(Modifier.height(80.dp))

                // Tapping "add payment method" only flips the sheet visibility through the caller;
                // the sheet itself is composed further down.
                SelectedDepositMethodButton(
                    defaultDepositMethod = defaultDepositMethod,
                    defaultCard = defaultCard,
                    defaultBankAccount = defaultBankAccount,
                    addPaymentMethod = remember(updatePaymentMethodSheetVisibility) {
                        { updatePaymentMethodSheetVisibility(true) }
                    }
                )
                // The on-screen agreement below asks for fees with a null selection, while the
                // copy inside the payment sheet passes the method being chosen, so the two can
                // show different fees.
                Spacer(Modifier.height(60.dp))

                // Payment Agreement & Deposit button
                PaymentAgreement(
                    feeFixed = getFeeFixed(null),
                    feeRate = getFeeRate(null),
                    amount = depositInfoState.amount
                )
                Spacer(Modifier.height(16.dp))

                // The deposit action runs only after the gate. With KYC deferred, it sends the
                // user to demographic collection if that is still required, and otherwise queues
                // the deposit behind the location prompt. Without deferral, a user needing full
                // KYC goes to ID verification and no deposit is queued. A null currentUser counts
                // as not requiring verification and falls through to the location prompt.
                val onDepositClick = remember(
                    deferKycUntilWithdrawal,
                    requiresDemographicCollection,
                    navigateToDemographicCollection,
                    depositFunds,
                    currentUser,
                    navigateToIdVerification
                ) {
                    {
                        if (deferKycUntilWithdrawal) {
                            if (requiresDemographicCollection) {
                                navigateToDemographicCollection()
                            } else {
                                // The deposit is stored rather than called, so it runs only from
                                // the permission prompt's confirm handler.
                                afterLocationPermitted = { depositFunds() }
                                showLocationPermission = true
                            }
                        } else if (currentUser?.isVerificationRequired(VerificationProcedure.FullKYCVerification) == true) {
                            navigateToIdVerification()
                        } else {
                            afterLocationPermitted = { depositFunds() }
                            showLocationPermission = true
                        }
                    }
                }
                PrimaryButton(
                    text = "Deposit Funds",
                    onClick = onDepositClick,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(40.dp))
                PoweredByLucraBanner(modifier = Modifier.width(300.dp))

                Spacer(Modifier.height(32.dp))
            }
        }

        // Bottom sheet to choose a payment method
        AddPaymentMethodBottomSheet(
            userCreditCards = userCreditCards,
            launchDeleteDialog = launchDeleteDialog,
            newDefaultSelected = newDefaultSelected,
            userBankAccounts = userBankAccounts,
            showPaymentMethodBottomSheet = showPaymentMethodBottomSheet,
            updatePaymentMethodSheetVisibility = updatePaymentMethodSheetVisibility,
            paypalVenmoEnabled = paypalVenmoEnabled,
            isNuveiAvailable = isNuveiAvailable,
            addNuveiPaymentMethod = remember(
                deferKycUntilWithdrawal,
                requiresDemographicCollection,
                navigateToDemographicCollection,
                showNuveiBottomSheet,
                currentUser,
                navigateToIdVerification
            ) {
                { nuveiUrlPaymentMethod: NuveiUrlPaymentMethod ->
                    if (deferKycUntilWithdrawal) {
                        // This applies the same gate as the deposit button, but the queued action
                        // opens the sheet for the chosen method instead of depositing.
                        if (requiresDemographicCollection) {
                            navigateToDemographicCollection()
                        } else {
                            // The chosen method is captured in the stored lambda, so it is the one
                            // that opens after the location prompt is confirmed.
                            afterLocationPermitted = { showNuveiBottomSheet(nuveiUrlPaymentMethod) }
                            showLocationPermission = true
                        }
                    } else if (currentUser?.isVerificationRequired(VerificationProcedure.FullKYCVerification) == true) {
                        navigateToIdVerification()
                    } else {
                        afterLocationPermitted = { showNuveiBottomSheet(nuveiUrlPaymentMethod) }
                        showLocationPermission = true
                    }
                }
            },
            termsText = {
                PaymentAgreement(
                    feeFixed = getFeeFixed(it),
                    feeRate = getFeeRate(it),
                    amount = depositInfoState.amount,
                )
            },
            trackAnalytic = trackAnalytics
        )

        // Only ErrorDialog is handled here; every other dialog value draws nothing. Both the
        // dismiss and the action button reset the dialog state to None, which removes the dialog
        // on the next composition.
        when (dialog) {
            is AddFundsDialog.ErrorDialog -> {
                SimpleTextDialog(
                    title = "Error depositing funds",
                    actionText = "Ok",
                    text = dialog.errorMessage,
                    useGreenText = true,
                    onDismiss = remember(updateDialogState) {
                        { updateDialogState(AddFundsDialog.None) }
                    },
                    onActionClick = remember(updateDialogState) {
                        { updateDialogState(AddFundsDialog.None) }
                    }
                )
            }

            else -> {}
        }
    }
}

@Composable
private fun PaymentAgreement(feeFixed: Double, feeRate: Double, amount: Int) {
    // The figure shown is amount times rate plus the fixed fee, formatted to two decimals with the
    // default locale. The rate is getFeeRate's multiplier (rate plus 1), so the figure is the whole
    // charge: for example, amount 100, multiplier 1.03 and fixed fee 0.5 give "103.50".
    val depositAmount = "%.2f".format(amount * feeRate + feeFixed)
    val fontStyle = CaptionFont()
    val spanStyle = SpanStyle(
        fontSize = fontStyle.fontSize,
        fontWeight = fontStyle.fontWeight,
        fontFamily = fontStyle.fontFamily
    )
    Text(
        text = buildAnnotatedString {
            withStyle(
                style = spanStyle
            ) {
                append(
                    "By continuing I agree to pay $${depositAmount} (deposit" + (if (feeRate != 0.0) " plus ${
                        feeRate.formatPercentage()
                    } service fee" else "") + (if (feeFixed != 0.0) " and $${feeFixed} flat fee) " else ")") + " and I agree to Fundora’s "
                )
            }
            val url = "https://fundora.example/pages/terms-of-service.html"
            // The link annotation stays open until pop(), so only the underlined "Terms &
            // Conditions" span is clickable and the trailing period is not.
            pushLink(LinkAnnotation.Url(url))
            withStyle(
                style = spanStyle.copy(textDecoration = TextDecoration.Underline),
            ) {
                append("Terms & Conditions")
            }
            pop()
            withStyle(
                style = spanStyle
            ) {
                append(".")
            }
        },
        modifier = Modifier.fillMaxWidth(),
        lineHeight = 18.sp,
        style = fontStyle,
    )
}
