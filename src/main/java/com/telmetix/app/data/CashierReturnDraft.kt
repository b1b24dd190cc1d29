/*
 * Carries a return's reason, its returned lines and an optional return number.
 */
package com.telmetix.app.data

data class CashierReturnDraft(
    val reason: String,
    val lines: List<CashierReturnLine>,
    val returnNumber: String?,
)
