/*
 * One numbered revision with a status code, date strings, nullable terms, decision fields and
 * rejection reason, a required row version and typed price lines.
 */
package com.telmetix.app.data

data class ContractRevision(
    val id: Long,
    val number: Int,
    val status: Int,
    val startsOn: String,
    val endsOn: String,
    val priceListId: Long?,
    val paymentTermDays: Int?,
    val submittedAtUtc: String?,
    val decidedAtUtc: String?,
    val rejectionReason: String?,
    val rowVersion: String,
    val prices: List<ContractRevisionPrice>
)
