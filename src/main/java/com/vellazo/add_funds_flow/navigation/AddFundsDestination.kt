/*
 * Defines the add-funds navigation route pattern and builds concrete routes that fill it.
 */
package com.vellazo.add_funds_flow.navigation

import com.vellazo.LucraNavigationDestination

object AddFundsDestination : LucraNavigationDestination {
    const val REFERRER_CONST = "referrer"
    const val REQUIRED_AMOUNT_CONST = "requiredAmount"

    fun createRoute(referrer: String = "default",
                    requiredAmount: Int? = null): String {
        // An absent amount leaves the query value empty: createRoute() gives
        // add_funds_route/default?requiredAmount= while createRoute("x", 25) gives
        // add_funds_route/x?requiredAmount=25.
        return "add_funds_route/$referrer?$REQUIRED_AMOUNT_CONST=${requiredAmount ?: ""}"
    }

    override val route: String =
        "add_funds_route/{$REFERRER_CONST}?$REQUIRED_AMOUNT_CONST={$REQUIRED_AMOUNT_CONST}"
    override val destination = "add_funds_destination"
}
