/*
 * One product's saleable quantity, which may be null.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierPriceQuantity(val productId: Long, val saleableQuantity: BigDecimal?)
