/*
 * Bundles correction lines with a row version string and an optional BigDecimal expected total.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierCorrectionRequest(
    val rowVersion: String,
    val lines: List<CashierLine>,
    val expectedTotal: BigDecimal?
)
