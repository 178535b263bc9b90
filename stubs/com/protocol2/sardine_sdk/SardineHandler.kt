/*
 * STAND-IN for the Sardine fraud-signal SDK, which no registry serves: it only keeps the name of
 * the flow the user is in, which the real SDK would report with its device signals.
 */
package com.protocol2.sardine_sdk

class SardineHandler {
    var flow: String? = null
        private set

    fun updateFlow(flow: String) {
        this.flow = flow
    }
}
