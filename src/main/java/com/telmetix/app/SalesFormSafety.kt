/*
 * Checks sales form price and discount text, converts amounts between two rates using BigDecimal,
 * and picks a document line's price from a Gson object.
 */
package com.telmetix.app

import com.google.gson.JsonObject

import java.math.BigDecimal
import java.math.RoundingMode

fun salesPriceError(price: String, discount: String): String? {
    // Commas are read as decimal separators, so "12,5" parses as 12.5.
    val parsedPrice = price.trim().replace(',', '.').toDoubleOrNull()
    val parsedDiscount = discount.trim().replace(',', '.').toDoubleOrNull()
    // A blank price passes; only non-blank text must parse to a finite, positive number.
    if (price.isNotBlank() &&
        (parsedPrice == null || !parsedPrice.isFinite() || parsedPrice <= 0.0)
    ) {
        return "Birim fiyat pozitif olmalı; otomatik fiyat için alanı boş bırakın."
    }
    // Discount is required: blank text parses to null and fails here, while 0 and 100 both pass.
    if (parsedDiscount == null ||
        !parsedDiscount.isFinite() ||
        parsedDiscount < 0.0 ||
        parsedDiscount > 100.0
    ) {
        return "İndirim 0 ile 100 arasında olmalıdır."
    }
    return null
}

fun convertSalesAmount(value: Double, fromRate: Double, toRate: Double): Double {
    // Throws IllegalArgumentException on non-finite input or a non-positive rate.
    require(
        value.isFinite() &&
            fromRate.isFinite() &&
            toRate.isFinite() &&
            fromRate > 0 && toRate > 0
    )
    // Computes value × fromRate ÷ toRate, rounded half-up to 4 decimals, e.g. 10 at rate 3 into
    // rate 7 gives 4.2857.
    return BigDecimal.valueOf(value)
        .multiply(BigDecimal.valueOf(fromRate))
        .divide(BigDecimal.valueOf(toRate), 4, RoundingMode.HALF_UP)
        .toDouble()
}

// First non-blank price field, in order of preference.
fun documentLinePrice(line: JsonObject): String =
    listOf(
        "unitPriceEntered", "unitPriceExcludingVat", "unitNetPrice",
        "conditionPrice", "unitPrice", "baseSalesPrice"
    ).firstNotNullOfOrNull { name ->
        line.get(name)
            ?.takeIf { !it.isJsonNull }
            ?.asString
            ?.takeIf { it.isNotBlank() }
    } ?: ""
