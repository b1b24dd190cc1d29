/*
 * Warehouse and register choices for the cashier, with nullable defaults and flags for whether
 * each may be chosen.
 */
package com.telmetix.app.data

data class CashierOptions(
    val warehouses: List<CashierOption>,
    val registers: List<CashierOption>,
    val defaultCustomer: CashierOption?,
    val defaultWarehouseId: Long?,
    val defaultRegisterId: Long?,
    val canChooseWarehouse: Boolean?,
    val canChooseRegister: Boolean?,
)
