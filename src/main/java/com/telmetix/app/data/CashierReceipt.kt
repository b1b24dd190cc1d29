/*
 * Immutable receipt snapshot holding document header, line items and a BigDecimal grand total,
 * plus optional related data such as returns and print HTML.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierReceipt(
    val documentNumber: String,
    val documentDate: String,
    val grandTotal: BigDecimal,
    val paymentMethod: Int,
    val lines: List<CashierReceiptLine>,
    val returns: List<CashierReceiptReturn>? = null,
    val rowVersion: String? = null,
    val cancellationReasons: List<String>? = null,
    val companyName: String? = null,
    val branchName: String? = null,
    val settlementParts: List<CashierPaymentPart>? = null,
    val printHtml: CashierPrintHtml? = null,
)
