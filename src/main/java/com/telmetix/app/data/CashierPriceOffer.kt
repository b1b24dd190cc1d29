/*
 * Cached price for one product: unit price, VAT percent, revision, expiry and token.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierPriceOffer(
    val productId: Long,
    val unitPrice: BigDecimal,
    val vatRate: BigDecimal,
    val revision: String,
    val validTo: String,
    val token: String,
)
