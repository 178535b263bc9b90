/*
 * Runs the add-funds route by joining the view model's state and callbacks to two outside payment
 * flows. PayPal and Venmo go through a Braintree activity started for result, and Nuvei runs in a
 * web-view bottom sheet. A new Braintree client token on the view model makes an effect build and
 * launch the matching intent. The activity result comes back into the view model's
 * complete-deposit calls or its error dialog. Nuvei outcomes arrive as a flow of transaction
 * statuses that NuveiTransactionCollector turns into snackbar side effects, which this route
 * consumes, going back after a success.
 */
package com.vellazo.add_funds_flow.screens

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.vellazo.add_funds_flow.analytic.AddFundsAnalytics
import com.vellazo.add_funds_flow.view_models.AddFundsSideEffect
import com.vellazo.add_funds_flow.view_models.AddFundsViewModel
import com.vellazo.braintree.BraintreePaymentsActivity
import com.vellazo.common.findActivity
import com.vellazo.core.designsystem.component.SecurityRequiredDialog
import com.vellazo.core.designsystem.ext.LocalFragment
import com.vellazo.core.designsystem.ext.OnComposableAppear
import com.vellazo.data.model.DepositMethod
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.nuvei.NuveiWebViewBottomSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * navigateToDemographicCollection is nullable but defaults to a no-op lambda, and it is passed
 * through unchanged to AddFundScreen.
 */
@Composable
internal fun AddFundRoute(
    onBackClick: () -> Unit,
    navigateToIdVerification: () -> Unit,
    navigateToDemographicCollection: (() -> Unit)? = {},
    snackbarHostState: SnackbarHostState,
    sdkScope: CoroutineScope,
    parentViewModel: AddFundsViewModel
) {
    val context = LocalContext.current
    val activity = context.findActivity()
    val fragment = LocalFragment.current
    val parentState by parentViewModel.uiState.collectAsState()
    val nuveiBottomSheetState by parentViewModel.nuveiBottomSheetState.collectAsState()

    // The callback clears braintreeClientToken first, so every outcome below, including the early
    // return, leaves no token for the launch effect to reuse.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        parentViewModel.braintreeClientToken = null
        // With no extras neither toSuccess nor toError can be built, so the result code is never
        // checked and only a generic error dialog is shown.
        val extras = result.data?.extras
            ?: run {
                parentViewModel.showErrorDialog("No data returned from payment method.")
                return@rememberLauncherForActivityResult
            }

        if (result.resultCode == Activity.RESULT_OK) {
            val success = BraintreePaymentsActivity.toSuccess(extras)
            // The deposit method is read again when the result arrives, so the success extras are
            // routed by whatever method is the default at that moment. A method other than PayPal
            // or Venmo gets only a failure snackbar.
            when (parentViewModel.defaultDepositMethod) {
                DepositMethod.PayPal -> parentViewModel.completePaypalDeposit(
                    success.payPalAccountNonce,
                    success.payerId,
                    success.dataCollectorResult
                )

                DepositMethod.Venmo -> parentViewModel.completeVenmoDeposit(
                    success.payPalAccountNonce,
                    success.payerId,
                    success.dataCollectorResult
                )

                else -> {
                    parentViewModel.emitSideEffect(
                        AddFundsSideEffect.ShowFailedSnackBar("Funds deposit unsuccessful")
                    )
                }
            }
        } else {
            // A Braintree failure produces three results: a failure snackbar, a dialog with the
            // user-facing message, and a log entry with the cause message.
            val error = BraintreePaymentsActivity.toError(extras)
            parentViewModel.emitSideEffect(
                AddFundsSideEffect.ShowFailedSnackBar("Funds deposit unsuccessful")
            )
            parentViewModel.showErrorDialog(error.humanMessage)
            parentViewModel.logError(error.errorCauseMessage)
        }
    }

    // Starts the Braintree flow whenever a client token becomes available
    LaunchedEffect(parentViewModel.braintreeClientToken) {
        // findActivity can yield null. This check comes before the token check, so it runs on
        // every restart of the effect, including when the token is null.
        if (activity == null) {
            parentViewModel.showErrorDialog("There was an error starting the payment method.")
            return@LaunchedEffect
        }

        parentViewModel.braintreeClientToken?.let { clientToken ->
            val intent = when (parentViewModel.defaultDepositMethod) {
                // Only the PayPal request carries the deposit amount, taken as a string from
                // depositInfoState. The Venmo request gets just the activity and the token.
                DepositMethod.PayPal -> BraintreePaymentsActivity.startPaypalRequest(
                    activity,
                    clientToken,
                    parentViewModel.depositInfoState.amount.toString()
                )

                DepositMethod.Venmo -> BraintreePaymentsActivity.startVenmoRequest(
                    activity,
                    clientToken
                )

                else -> {
                    // Methods without a Braintree intent show a failure snackbar and return before
                    // launch is called, so no activity starts.
                    parentViewModel.emitSideEffect(
                        AddFundsSideEffect.ShowFailedSnackBar("Funds deposit unsuccessful")
                    )
                    return@LaunchedEffect
                }
            }
            // The result of this launch lands in the launcher callback above, which clears the
            // token that started it.
            launcher.launch(intent)
        }
    }

    // The constant key starts this collector once, when the route enters composition. It keeps
    // collecting until the route leaves and is not restarted on recomposition.
    LaunchedEffect(true) {
        parentViewModel.nuveiTransactionStatus.collect(NuveiTransactionCollector(parentViewModel))
    }

    // Side effects emitted anywhere in this file, by the launcher, the Braintree effect or the
    // Nuvei collector, are turned into snackbars here.
    parentViewModel.collectSideEffect {
        when (it) {
            is AddFundsSideEffect.ShowFailedSnackBar -> {
                // showSnackbar suspends until the snackbar is dismissed, so it runs on the
                // caller's sdkScope rather than in this composable.
                sdkScope.launch { FailedSnackbarDisplay(snackbarHostState, it)() }
            }

            is AddFundsSideEffect.ShowSuccessSnackBar -> {
                sdkScope.launch { SuccessSnackbarDisplay(snackbarHostState, it)() }
                // A success navigates back right after queuing the snackbar, so the message is
                // shown while the route is being left.
                onBackClick()
            }
        }
    }

    // The load event is sent when the composable first appears, not on each recomposition.
    OnComposableAppear {
        parentViewModel.trackAnalytic(AddFundsAnalytics.loadAddFunds)
    }

    // Arguments are passed by position, so their order must match AddFundScreen's parameter list
    // exactly. Moving one shifts every later callback.
    AddFundScreen(
        onBackClick,
        parentState,
        parentViewModel.depositInfoState,
        parentViewModel::updateAmount,
        {
            // The deposit button sends both Nuvei methods to depositFundsViaNuvei with the
            // matching URL method. Every other method goes to depositFunds, which is given the
            // context and the hosting fragment.
            parentViewModel.trackAnalytic(AddFundsAnalytics.depositFundsPressed)
            when (parentViewModel.defaultDepositMethod) {
                is DepositMethod.NuveiCreditDebit -> parentViewModel.depositFundsViaNuvei(NuveiUrlPaymentMethod.CreditCard)
                is DepositMethod.NuveiBankAccount -> parentViewModel.depositFundsViaNuvei(NuveiUrlPaymentMethod.ACH)
                else -> parentViewModel.depositFunds(context, fragment)
            }
        },
        parentViewModel.maxDepositAmount(),
        parentViewModel.defaultDepositMethod,
        parentViewModel::defaultCard,
        parentViewModel::defaultBankAccount,
        parentViewModel.currentUser,
        navigateToIdVerification,
        navigateToDemographicCollection ?: {},
        parentViewModel.deferKycUntilWithdrawal,
        parentViewModel.requiresDemographicCollection(),
        parentViewModel.userCreditCards,
        parentViewModel::launchDeleteDialog,
        parentViewModel::newDefaultSelected,
        parentViewModel.userBankAccounts,
        parentViewModel::dismissDialog,
        parentViewModel::deleteLinkedDepositMethod,
        parentViewModel.showPaymentMethodBottomSheet,
        parentViewModel::updatePaymentMethodSheetVisibility,
        parentViewModel.suggestedDepositAmounts,
        parentViewModel.paypalVenmoEnabled,
        parentViewModel::getFeeRate,
        parentViewModel::getFixedFee,
        parentViewModel.isNuveiAvailable,
        parentViewModel.dialogState,
        parentViewModel::updateDialogState,
        { paymentMethod ->
            when (paymentMethod) {
                // This callback runs when a Nuvei method is picked explicitly. None is ignored, so
                // nothing starts.
                NuveiUrlPaymentMethod.CreditCard -> parentViewModel.depositFundsViaNuvei(
                    NuveiUrlPaymentMethod.CreditCard
                )

                NuveiUrlPaymentMethod.ACH -> parentViewModel.depositFundsViaNuvei(
                    NuveiUrlPaymentMethod.ACH
                )

                NuveiUrlPaymentMethod.None -> {}
            }
        },
        parentViewModel::trackAnalytic
    )
    // The sheet is composed only while its state is not Hidden. Cancelling asks the view model to
    // hide it, which removes it on the next recomposition.
    if (nuveiBottomSheetState != NuveiBottomSheetState.Hidden) {
        NuveiWebViewBottomSheet(
            state = nuveiBottomSheetState,
            onPaymentCancelled = { parentViewModel.hideNuveiBottomSheet() })
    }

    // The dialog is always composed; whether it is displayed depends on deviceSecurityRequired,
    // and dismissing it calls hideSecurityRequired.
    SecurityRequiredDialog(
        context = context,
        deviceSecurityRequired = parentViewModel.deviceSecurityRequired,
        onDismiss = { parentViewModel.hideSecurityRequired() }
    )
}
