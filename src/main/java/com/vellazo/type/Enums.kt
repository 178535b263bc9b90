/*
 * Enums of the wallet backend's GraphQL schema, named as the schema names them.
 */
package com.vellazo.type

enum class NuveiPaymentMethod { apmgw_eCheckSelect, cc_card }

enum class card_types_enum { credit }

enum class card_status_types_enum { VALID }
