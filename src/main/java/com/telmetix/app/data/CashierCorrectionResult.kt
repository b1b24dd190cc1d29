/*
 * Holds a correction's grand total as an exact BigDecimal.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierCorrectionResult(val grandTotal: BigDecimal)
