/*
 * Holds a price revision and validTo as strings, with a saleable quantity that may be null.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierKnownPrice(
    val revision: String,
    val validTo: String,
    val saleableQuantity: BigDecimal?,
)
