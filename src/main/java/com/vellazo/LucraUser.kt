/*
 * The signed-in user, as far as the deposit gates need it: whether identity verification is done
 * and whether the demographic details have been given.
 */
package com.vellazo

data class LucraUser(
    val id: String,
    val username: String,
    val isFullKycVerified: Boolean = false,
    val hasDemographics: Boolean = false,
) {
    fun isVerificationRequired(procedure: VerificationProcedure): Boolean = when (procedure) {
        VerificationProcedure.FullKYCVerification -> !isFullKycVerified
    }

    /** Only while KYC is deferred does a user who is not verified owe the demographic details. */
    fun requiresDemographicCollection(properties: DemographicUserProperties): Boolean =
        properties.deferKycUntilWithdrawal && !isFullKycVerified && !hasDemographics
}

/** Feature-flag settings for demographic collection; configuration overrides the KYC deferral. */
data class DemographicUserProperties(
    val deferKycUntilWithdrawal: Boolean = false,
)

enum class VerificationProcedure {
    FullKYCVerification,
}

/** A screen that a navigation graph can reach: its route pattern and the destination's name. */
interface LucraNavigationDestination {
    val route: String
    val destination: String
}
