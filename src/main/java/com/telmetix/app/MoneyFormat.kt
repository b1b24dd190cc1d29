/*
 * Formats money amounts with Turkish grouping, exactly two decimals rounded half-up and a trailing
 * currency code. Every money overload converts its input to BigDecimal and calls the BigDecimal
 * version.
 */
package com.telmetix.app

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/**
 * NumberFormat is not thread-safe, so each thread gets its own configured instance.
 */
private val moneyFormat = object : ThreadLocal<NumberFormat>() {
    override fun initialValue(): NumberFormat = NumberFormat
        .getNumberInstance(Locale.forLanguageTag("tr-TR"))
        .apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
            roundingMode = RoundingMode.HALF_UP
        }
}

fun money(value: Double, currency: String): String =
    money(BigDecimal.valueOf(value), currency)

/**
 * Commas become dots before parsing, so "12,5" formats as "12,50 TRY". Unparseable text formats as
 * zero.
 */
fun money(value: String, currency: String): String =
    money(value.trim().replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO, currency)

fun money(value: BigDecimal, currency: String): String =
    "${moneyFormat.get()!!.format(value)} $currency"

/**
 * Blank input and "TL", in any case, both normalize to "TRY".
 */
fun productPriceCurrency(value: String): String =
    value.trim().uppercase().ifEmpty { "TRY" }.let { if (it == "TL") "TRY" else it }

fun productPriceInTry(price: String, rate: BigDecimal?): BigDecimal? {
    // A missing, zero or negative rate returns null, and so does a price that fails to parse.
    val exchangeRate = rate?.takeIf { it.signum() > 0 } ?: return null
    return price.trim().replace(',', '.').toBigDecimalOrNull()?.multiply(exchangeRate)
}
