/*
 * Holds a product id with a whole-number quantity; offlinePriceToken defaults to null.
 */
package com.telmetix.app.data

data class CashierLine(
    val productId: Long,
    val quantity: Int,
    val offlinePriceToken: String? = null,
)
