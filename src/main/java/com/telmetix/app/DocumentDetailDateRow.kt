/*
 * Renders a lazy-list DetailRow labelled "Tarih" whose value firstText takes from the document
 * using several date-like keys, passed in order.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class DocumentDetailDateRow(
    private val document: JsonObject
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailRow("Tarih", firstText(document, "orderDate", "date", "collectionDate", "documentDate", "returnDate"))
    }
}
