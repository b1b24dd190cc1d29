/*
 * One report line with a number, detail text, a decimal amount and a counts flag.
 */
package com.telmetix.app

import java.math.BigDecimal

data class FieldDayReportRow(
    val number: String,
    val detail: String,
    val amount: BigDecimal,
    val counts: Boolean,
)
