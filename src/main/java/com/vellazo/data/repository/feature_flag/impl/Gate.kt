/*
 * The feature gates that this feature checks.
 */
package com.vellazo.data.repository.feature_flag.impl

enum class Gate {
    RELEASE_NUVEI_DEPOSITS,
}
