/*
 * Defines a private string constant visible only within this file.
 */
package com.vellazo.add_funds_flow.view_models

private const val TAG = "AddFundsViewModel"
