/*
 * Models one invoice payment row and validates its typed amount; the list of rows is updated by
 * key.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import java.math.BigDecimal
import java.util.UUID

data class InvoicePaymentDraft(
  val key: String = UUID.randomUUID().toString(),
  val paymentMethod: Int = 1,
  val amountText: String = "",
  val register: Long = 0,
) {
  /**
   * Only payment methods 1, 2 and 3 count as immediate.
   */
  val immediate: Boolean get() = paymentMethod in 1..3
  /**
   * A comma is read as the decimal point, so " 1,50 " becomes 1.50, which passes because its
   * stripped scale is 1. Zero, 1.234 and anything above 99999999999999 give null, and a minus sign
   * fails the pattern.
   */
  val decimalAmount: BigDecimal? get() {
    val normalized = amountText.trim().replace(',', '.')
    if (!invoicePaymentDecimal.matches(normalized)) return null
    val parsed = normalized.toBigDecimalOrNull() ?: return null
    if (parsed.signum() <= 0 || parsed > BigDecimal("99999999999999")) return null
    if (parsed.stripTrailingZeros().scale() > 2) return null
    return parsed
  }
}

// Digits with an optional fraction; the scale is checked separately.
private val invoicePaymentDecimal = Regex("\\d+(\\.\\d+)?")

/** Replaces row (matched by key) with changed, keeping the rows' order. */
fun updateMixedRows(mixedRows: MutableState<List<InvoicePaymentDraft>>, row: InvoicePaymentDraft, changed: InvoicePaymentDraft) {
    // A key that is absent from the list leaves every row unchanged.
    mixedRows.value = mixedRows.value.map { if (it.key == row.key) changed else it }
}
