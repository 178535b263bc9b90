/*
 * Registers the add-funds screen in a navigation graph, where it can be reached by its route or by
 * two deep-link URI patterns. On entry it gets an AddFundsViewModel from a factory built with the
 * SDK dependencies in the composition, wraps the identity-verification callback, and hands
 * everything to AddFundRoute.
 */
package com.vellazo.add_funds_flow.navigation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink

import com.vellazo.VerificationProcedure
import com.vellazo.add_funds_flow.screens.AddFundRoute
import com.vellazo.add_funds_flow.view_models.AddFundsViewModel
import com.vellazo.di.LocalSdkDependencies

import kotlinx.coroutines.CoroutineScope

        internal fun NavGraphBuilder.addFundsGraph(onBackClick: () -> Unit,
                                                   navController: NavHostController,
                                                   navigateToIdVerification: (VerificationProcedure) -> Unit,
                                                   navigateToDemographicCollection: () -> Unit = {},
                                                   snackbarHostState: SnackbarHostState,
                                                   sdkScope: CoroutineScope) {
    // Uses the route pattern with referrer and requiredAmount placeholders, so routes built by
    // AddFundsDestination.createRoute match this destination.
    composable(route = AddFundsDestination.route,
        deepLinks = listOf(
            navDeepLink {
                uriPattern = "https://www.sportsapp.example/navigate/AddFunds"
            },
            navDeepLink {
                uriPattern = "https://www.sportsapp.example/AddFunds"
            })) { navBackStackEntry ->
        val localSdkDependencies = LocalSdkDependencies.current
        // The view model is scoped to the add-funds route entry so it is shared across the flow
        val parentEntry = remember(navBackStackEntry) {
            // getBackStackEntry throws if no entry for this route is on the back stack, and keying
            // remember on navBackStackEntry repeats the lookup only when that entry changes.
            navController.getBackStackEntry(AddFundsDestination.route)
        }
        val parentViewModel: AddFundsViewModel = viewModel(viewModelStoreOwner = parentEntry,
            factory = AddFundsViewModel
                .Factory(deps = localSdkDependencies))
        // Remembered against navigateToIdVerification so the same lambda instance is passed on
        // each recomposition until that callback changes. The procedure is fixed to
        // FullKYCVerification because AddFundRoute takes a callback with no arguments.
        val stableIdVerificationNavCallBack:
                () -> Unit =
            remember(navigateToIdVerification) {
                {
                    navigateToIdVerification(VerificationProcedure.FullKYCVerification)
                }
            }
        AddFundRoute(onBackClick = onBackClick,
            navigateToIdVerification = stableIdVerificationNavCallBack,
            navigateToDemographicCollection = navigateToDemographicCollection,
            snackbarHostState = snackbarHostState,
            sdkScope = sdkScope,
            parentViewModel = parentViewModel)
    }
}
