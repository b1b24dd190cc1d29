/*
 * Holds one contract's identity, customer, currency, closing time, row version and amendment flag.
 */
package com.telmetix.app.data

data class ContractRow(
    val id: Long,
    val code: String,
    val name: String,
    val customerName: String?,
    val currencyCode: String,
    val closedAtUtc: String?,
    val rowVersion: String?,
    val isAmendment: Boolean = false,
)
