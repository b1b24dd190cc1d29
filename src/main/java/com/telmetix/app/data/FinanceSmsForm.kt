/*
 * Carries a finance SMS form's token, row version, fields and history.
 */
package com.telmetix.app.data

data class FinanceSmsForm(
    val token: String,
    val rowVersion: String?,
    val fields: List<CommercialField>,
    val history: List<FinanceSmsHistory>
)
