/*
 * Shows the applied loyalty amount and the grand total left after subtracting it, both in the
 * document currency; missing amounts count as zero.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
internal fun DocumentDetailLoyaltyTotals(document: JsonObject) {
    val loyalty = document.doubleOrNull("loyaltyAppliedAmount") ?: 0.0
    val currency = document.text("currencyCode")
    DetailRow("Sadakat mahsubu", loyalty.money(currency))
    DetailRow(
        "Mahsup sonrası fatura borcu",
        ((document.doubleOrNull("grandTotal") ?: 0.0) - loyalty).money(currency),
    )
}
