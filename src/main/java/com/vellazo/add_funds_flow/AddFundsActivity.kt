/*
 * The start of the module: one activity that builds the SDK dependencies from the real classes,
 * with the wallet backend stand-in behind every repository, and hosts the add-funds graph. Back,
 * and a deposit that ends the flow, leave it. The identity flows are not part of this module: a
 * request for one is handed back to the caller as the activity's result.
 */
package com.vellazo.add_funds_flow

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.protocol2.sardine_sdk.SardineHandler
import com.vellazo.add_funds_flow.navigation.AddFundsDestination
import com.vellazo.add_funds_flow.navigation.addFundsGraph
import com.vellazo.backend.WalletBackend
import com.vellazo.core.designsystem.snackbar_visuals.LucraSnackbarVisuals
import com.vellazo.core.designsystem.snackbar_visuals.SnackbarMessageType
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.di.SdkDependencies
import com.vellazo.logger.LucraLogger
import timber.log.Timber

class AddFundsActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        val dependencies = SdkDependencies(
            sardineHandler = SardineHandler(),
            configurationRepository = backend,
            deviceSecurity = DeviceSecurity(),
            fundsRepository = backend,
            lucraLogger = LucraLogger(),
            userRepository = backend,
            braintreePaymentRepository = backend,
            featureFlagRepository = backend,
            transactionsRepository = backend,
            localPaymentPreferenceRepository = backend,
            packageName = packageName,
        )
        val route = intent.getStringExtra(EXTRA_ROUTE)
        setContent {
            LucraTheme {
                val navController = rememberNavController()
                val snackbarHostState = remember { SnackbarHostState() }
                Scaffold(snackbarHost = {
                    SnackbarHost(snackbarHostState) {
                        val isError = (it.visuals as? LucraSnackbarVisuals)?.type == SnackbarMessageType.Error
                        Snackbar(it, containerColor = if (isError) Color(0xFFB3261E) else Color(0xFF2E7D32), contentColor = Color.White)
                    }
                }) { padding ->
                    CompositionLocalProvider(LocalSdkDependencies provides dependencies) {
                        NavHost(navController, startDestination = route ?: AddFundsDestination.route, Modifier.padding(padding)) {
                            addFundsGraph(
                                onBackClick = ::finish,
                                navController = navController,
                                navigateToIdVerification = {
                                    setResult(RESULT_ID_VERIFICATION, Intent().putExtra(EXTRA_VERIFICATION_PROCEDURE, it.name))
                                    finish()
                                },
                                navigateToDemographicCollection = {
                                    setResult(RESULT_DEMOGRAPHIC_COLLECTION)
                                    finish()
                                },
                                snackbarHostState = snackbarHostState,
                                sdkScope = lifecycleScope,
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        /** The wallet backend that this process talks to; a test seeds its own before the start. */
        var backend = WalletBackend()

        /** A route built by AddFundsDestination.createRoute to open instead of the plain screen. */
        const val EXTRA_ROUTE = "route"
        const val EXTRA_VERIFICATION_PROCEDURE = "verificationProcedure"
        const val RESULT_ID_VERIFICATION = RESULT_FIRST_USER
        const val RESULT_DEMOGRAPHIC_COLLECTION = RESULT_FIRST_USER + 1
    }
}
