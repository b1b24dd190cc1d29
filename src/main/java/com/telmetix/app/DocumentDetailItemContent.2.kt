package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class DocumentDetailItemContent(
    private val items: List<*>,
    private val document: JsonObject
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Every element must be a JsonObject, or this cast throws.
        val item = items[index] as JsonObject
        val discount = doubleOrNull(item, "discount")?.takeIf { it > 0.0 }?.let {
            money(it, text(document, "currencyCode"))
        }
        val paymentTerm = int(item, "paymentTermDays").takeIf { it > 0 }?.let { "$it gün vade" }
        // Zero or negative amounts are dropped; rewardKind 1 shows points, anything else shows the
        // document currency.
        val reward = doubleOrNull(item, "units")?.takeIf { it > 0.0 }?.let { amount ->
            "$amount ${if (int(item, "rewardKind") == 1) "puan" else text(document, "currencyCode")}"
        }
        DetailRow(
            label = text(item, "name"),
            value = listOfNotNull(discount, paymentTerm, reward).joinToString(" · ")
        )
    }
}
