/*
 * Holds one work date's closing snapshot: expected cash as BigDecimal, nullable register,
 * warehouse, status and review note, plus stock lines.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierClosingPreview(
    val workDate: String,
    val expectedCash: BigDecimal,
    val personalRegister: String?,
    val branchRegister: String?,
    val personalWarehouse: String?,
    val stock: List<CashierClosingStock>,
    val status: Int?,
    val reviewNote: String?
)
