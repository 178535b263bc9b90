/*
 * Breadcrumbs and analytics events of the feature, written to Timber's log.
 */
package com.vellazo.logger

import com.vellazo.logger.model.AnalyticParts
import timber.log.Timber

class LucraLogger {
    fun breadcrumb(message: String) {
        Timber.tag("breadcrumb").i(message)
    }

    fun trackFromParts(parts: AnalyticParts) {
        Timber.tag("analytics").i(listOfNotNull(parts.page, parts.elementName, parts.action).joinToString(" "))
    }
}
