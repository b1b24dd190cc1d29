/*
 * Immutable value carrying a reason text and a rowVersion string.
 */
package com.telmetix.app.data

data class CashierCancelRequest(
    val reason: String,
    val rowVersion: String,
)
