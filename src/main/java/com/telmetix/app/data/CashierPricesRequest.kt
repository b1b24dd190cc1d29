/*
 * Holds a price request's customer, warehouse, payment method and already known prices.
 */
package com.telmetix.app.data

data class CashierPricesRequest(
    val customerId: Long,
    val warehouseId: Long,
    val paymentMethod: Int,
    val known: Map<Long, CashierKnownPrice>,
)
