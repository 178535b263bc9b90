/*
 * The amount to deposit and the deposit match that applies to it. promotionalAmount is the match
 * that remains, so the banner shrinks as deposits use it up.
 */
package com.vellazo.data.model

import com.vellazo.common.roundTwoDecimalStringFormatted
import kotlin.math.roundToInt

data class DepositInfo(
    val amount: Int = 0,
    val isPromotionApplied: Boolean = false,
    val promotionalAmount: Double = 0.0,
    val promotionalMultiplier: Double = 0.0,
    val promotionalMax: Double = 0.0,
) {
    val isDepositMatch: Boolean get() = isPromotionApplied
    val remainingDepositMatchAmount: Double get() = promotionalAmount

    /** A multiplier of 0.5 reads "50%". */
    val percentString: String get() = "${(promotionalMultiplier * 100).roundToInt()}%"

    /** The most that can still be matched: 40.0 reads "$40.00". */
    val depositMatchMaxInUSD: String get() = "$" + roundTwoDecimalStringFormatted(promotionalAmount)
}
