/*
 * One finance SMS history row: schedule date, provider order, kind, state.
 */
package com.telmetix.app.data

data class FinanceSmsHistory(
    val id: Long,
    val scheduledDate: String,
    val providerOrderId: String?,
    val kind: String,
    val state: String
)
