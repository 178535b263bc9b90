/*
 * What the feature needs from the program that hosts it, provided to the composition through
 * LocalSdkDependencies.
 */
package com.vellazo.di

import androidx.compose.runtime.staticCompositionLocalOf
import com.protocol2.sardine_sdk.SardineHandler
import com.vellazo.data.repository.BraintreePaymentRepository
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.FundsRepository
import com.vellazo.data.repository.LocalPaymentPreferenceRepository
import com.vellazo.data.repository.TransactionsRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.logger.LucraLogger

/**
 * The host builds one instance of this class and provides it through LocalSdkDependencies. The
 * tests' view model takes the same kinds of services as separate arguments.
 */
class SdkDependencies(
    val sardineHandler: SardineHandler,
    val configurationRepository: ConfigurationRepository,
    val deviceSecurity: DeviceSecurity,
    val fundsRepository: FundsRepository,
    val lucraLogger: LucraLogger,
    val userRepository: UserRepository,
    val braintreePaymentRepository: BraintreePaymentRepository,
    val featureFlagRepository: FeatureFlagRepository,
    val transactionsRepository: TransactionsRepository,
    val localPaymentPreferenceRepository: LocalPaymentPreferenceRepository,
    val packageName: String,
)

/**
 * A static local is a fit for a value provided once: changing it recomposes the whole subtree
 * instead of tracking readers. Reading it with no provider above throws IllegalStateException with
 * this message.
 */
val LocalSdkDependencies = staticCompositionLocalOf<SdkDependencies> {
    error("SdkDependencies are not provided")
}
