/*
 * Holds one sold line's return entry: sold, already-returned and returnable amounts, plus the
 * entered quantity, warehouse, stock condition, price and error.
 */
package com.telmetix.app

data class ReturnSourceLineState(
    val sourceLineId: Long,
    val productName: String,
    val productCode: String,
    val unitSymbol: String,
    val soldQuantity: String,
    val returnedQuantity: String,
    val returnableQuantity: Double,
    val quantity: String = "0",
    val warehouseId: Long? = null,
    val stockCondition: Int = 1,
    val unitPrice: String? = null,
    val errorMessage: String? = null,
)
