/*
 * Holds a quote's grand total and per-product lines; every other field defaults to null, so
 * callers need to supply only the total and lines.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierQuote(
    val grandTotal: BigDecimal,
    val lines: List<CashierQuotedLine>,
    val offlineBasket: CashierBasket? = null,
    val campaigns: List<CashierCampaign>? = null,
    val loyaltyBalances: List<CashierLoyalty>? = null,
    val loyaltyValue: BigDecimal? = null,
    val contractRevisionId: Long? = null,
    val dueDate: String? = null,
    val settlementParts: List<CashierPaymentPart>? = null,
    val appliedCampaignIds: List<Long>? = null,
)
