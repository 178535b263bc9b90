/*
 * Feature gates and the demographic-collection settings held as flags.
 */
package com.vellazo.data.repository.feature_flag

import com.vellazo.DemographicUserProperties
import com.vellazo.data.repository.feature_flag.impl.Gate

interface FeatureFlagRepository {
    suspend fun checkGate(gate: Gate): Boolean
    suspend fun getDemographicUserProperties(): DemographicUserProperties
}
