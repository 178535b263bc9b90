/*
 * Deposit settings served by the backend: limits, suggested amounts, fees per method, the deposit
 * match and the gates on PayPal/Venmo and KYC. Fee rates are fractions (0.03 is 3%), fixed fees
 * are dollars.
 */
package com.vellazo.data.model

data class Configuration(
    val minDepositAmount: Double = 5.0,
    val maxDepositAmount: Double = 1000.0,
    val defaultDepositAmount: Int = 20,
    val suggestedDepositAmount: List<Int> = listOf(5, 10, 25),
    val deferKycUntilWithdrawal: Boolean = false,
    val paypalVenmoEnabled: Boolean = false,
    val depositBonusEnabled: Boolean = false,
    val depositBonusMultiplier: Double = 0.0,
    val depositBonusMax: Double = 0.0,
    val creditCardDepositFeeRate: Double = 0.0,
    val creditCardDepositFeeFixed: Double = 0.0,
    val nuveiCCDepositFeeRate: Double = 0.0,
    val nuveiCCDepositFeeFixed: Double = 0.0,
    val bankDepositFeeRate: Double = 0.0,
    val bankDepositFeeFixed: Double = 0.0,
    val nuveiAchDepositFeeRate: Double = 0.0,
    val nuveiAchDepositFeeFixed: Double = 0.0,
    val paypalDepositFeeRate: Double = 0.0,
    val paypalDepositFeeFixed: Double = 0.0,
    val venmoDepositFeeRate: Double = 0.0,
    val venmoDepositFeeFixed: Double = 0.0,
)
