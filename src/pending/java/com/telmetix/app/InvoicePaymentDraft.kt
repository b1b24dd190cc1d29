package com.telmetix.app

import java.math.BigDecimal
import java.util.UUID

internal data class InvoicePaymentDraft(
  val key: String = UUID.randomUUID().toString(),
  val method: Int = 1,
  val amount: String = "",
  val register: Long = 0,
) {
  val immediate: Boolean get() = method in 1..3
  val decimalAmount: BigDecimal? get() {
    // A comma counts as the decimal point, so "12,50" becomes 12.50.
    val normalized = amount.trim().replace(',', '.')
    if (!invoicePaymentDecimal.matches(normalized)) return null
    val parsed = normalized.toBigDecimalOrNull() ?: return null
    if (parsed.signum() <= 0 || parsed > BigDecimal("99999999999999")) return null
    // Trailing zeros are ignored here, so 1.50 counts as scale 1.
    if (parsed.stripTrailingZeros().scale() > 2) return null
    return parsed
  }
}
