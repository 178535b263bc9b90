/*
 * An analytics event: the page it happens on and, for a press, the element and the action.
 */
package com.vellazo.logger.model

data class AnalyticParts(
    val page: AnalyticsPages,
    val elementName: String? = null,
    val action: AnalyticsActions? = null,
)

enum class AnalyticsPages { AddFunds }

enum class AnalyticsActions { Pressed }
