/*
 * Turns decimal strings into display amounts: one line's share of a source amount, and sums of
 * source amounts per currency.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.Pair

/**
 * Scales sourceAmount by amountTry/totalTry, rounded half-up to 2 places; for example, 50, 300 and
 * 200 give "75.00". An unparsable or zero total yields "0", and other unparsable inputs count as
 * zero.
 */
internal fun sourcePortion(amountTry: String, sourceAmount: String, totalTry: String): String {
    val total = totalTry.toBigDecimalOrNull() ?: return "0"
    if (total.signum() == 0) return "0"
    val lineTry = amountTry.toBigDecimalOrNull() ?: BigDecimal.ZERO
    val source = sourceAmount.toBigDecimalOrNull() ?: BigDecimal.ZERO
    return (lineTry * source).divide(total, 2, RoundingMode.HALF_UP).toPlainString()
}

/**
 * Groups rows by currencyCode, with missing or null codes becoming "" and sorting first, then sums
 * sourceAmount per group, treating absent or unparsable values as zero.
 */
internal fun currencyMovementBalances(rows: List<JsonObject>): List<Pair<String, String>> =
    rows.groupBy { row -> row["currencyCode"]?.takeUnless { it.isJsonNull }?.asString ?: "" }
        .toSortedMap()
        .map { (code, group) -> code to group.sumOf { row -> row["sourceAmount"]?.takeUnless { it.isJsonNull }?.asString?.toBigDecimalOrNull() ?: BigDecimal.ZERO }.toPlainString() }
