package com.telmetix.app

import java.math.BigDecimal

/**
 * Kullanıcının yazdığı nakit tutarını BigDecimal'e çevirir.
 *
 * Virgülü noktaya çevirip biçimi doğrular (en fazla iki ondalık), Double kullanmaz. Geçersiz ya da çok büyük
 * tutar `null` döner.
 */
internal fun parseCashAmount(text: String): BigDecimal? {
    val normalized = text.trim().replace(',', '.')
    // No sign is accepted, so negative input returns null; "12,5" becomes 12.5.
    if (!normalized.matches(Regex("[0-9]+(?:\\.[0-9]{1,2})?"))) return null
    val number = normalized.toBigDecimalOrNull() ?: return null
    if (number > BigDecimal("999999999999.99")) return null
    return number
}
