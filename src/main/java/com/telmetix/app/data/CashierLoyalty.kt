/*
 * Holds a loyalty program's id and name with its available units as a BigDecimal.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierLoyalty(
    val programId: Long,
    val programName: String,
    val availableUnits: BigDecimal,
)
