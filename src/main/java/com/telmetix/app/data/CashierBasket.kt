/*
 * Immutable value grouping customer, warehouse, register, payment method and sale lines, with
 * amounts kept as exact BigDecimal values.
 */
package com.telmetix.app.data

import java.math.BigDecimal

/**
 * The trailing six fields default to null and may be omitted; expectedTotal is nullable but must
 * still be passed.
 */
data class CashierBasket(
    val customerId: Long,
    val warehouseId: Long,
    val registerId: Long,
    val paymentMethod: Int,
    val expectedTotal: BigDecimal?,
    val lines: List<CashierLine>,
    val offlineSaleDate: String? = null,
    val campaignRevisionIds: List<Long>? = null,
    val loyaltyProgramId: Long? = null,
    val loyaltyUnits: BigDecimal? = null,
    val settlementParts: List<CashierPaymentPart>? = null,
    val useReservation: Boolean? = null,
)
