/*
 * Why a location check is made; the Braintree token is asked for in the deposit context.
 */
package com.vellazo.geocomply

enum class GeoComplyContext {
    Deposit,
}
