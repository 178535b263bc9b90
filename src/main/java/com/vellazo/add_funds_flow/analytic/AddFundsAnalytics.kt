/*
 * Holds the fixed analytics event descriptors for the add-funds screen, each an AnalyticParts
 * value built once when the object is first accessed. All of them share the AddFunds page and
 * differ only in element name and in whether an action is attached.
 */
package com.vellazo.add_funds_flow.analytic

import com.vellazo.logger.model.AnalyticParts
import com.vellazo.logger.model.AnalyticsActions
import com.vellazo.logger.model.AnalyticsPages

/**
 * Internal visibility keeps these descriptors usable only within this module.
 */
internal object AddFundsAnalytics {

    /**
     * Carries only the page, with no element name or action, so it describes the screen being
     * shown rather than a press.
     */
    val loadAddFunds = AnalyticParts(
        page = AnalyticsPages.AddFunds
    )

    /**
     * Every press event below uses the same page and the Pressed action, so elementName is the
     * only thing that tells them apart and each name must stay distinct.
     */
    val depositFundsPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "DepositFunds",
        action = AnalyticsActions.Pressed
    )

    val suggestedAmountPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "SuggestedAmount",
        action = AnalyticsActions.Pressed
    )

    val changeAmountPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "ChangeAmount",
        action = AnalyticsActions.Pressed
    )

    val savedBankAccountPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "SavedBankAccount",
        action = AnalyticsActions.Pressed
    )

    val savedCCPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "SavedCC",
        action = AnalyticsActions.Pressed
    )

    val venmoPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "Venmo",
        action = AnalyticsActions.Pressed
    )

    val paypalPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "Paypal",
        action = AnalyticsActions.Pressed
    )

    val newCCPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "NewCC",
        action = AnalyticsActions.Pressed
    )

    val newBankAccountPressed = AnalyticParts(
        page = AnalyticsPages.AddFunds,
        elementName = "NewBankAccount",
        action = AnalyticsActions.Pressed
    )
}
