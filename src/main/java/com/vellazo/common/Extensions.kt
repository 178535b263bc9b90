/*
 * Small helpers shared by the feature: finding the activity behind a context and formatting money
 * and percentages.
 */
package com.vellazo.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.math.BigDecimal
import java.math.RoundingMode

/** Walks the chain of context wrappers down to the activity, or null when there is none. */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/** 5.0 reads "5.00", 999.999 reads "1000.00". */
fun roundTwoDecimalStringFormatted(value: Double): String =
    BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString()

/** Reads a fee multiplier as the percentage it adds: 1.03 reads "3%", 1.025 reads "2.5%". */
fun Double.formatPercentage(): String =
    BigDecimal.valueOf((this - 1) * 100).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%"
