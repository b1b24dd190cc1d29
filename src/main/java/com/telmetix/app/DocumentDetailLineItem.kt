/*
 * Renders the line item at an index as a DocumentLineSummary, together with the document's
 * "currencyCode" text.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class DocumentDetailLineItem(
    private val items: List<*>,
    private val document: JsonObject
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The cast throws if this element is not a JsonObject.
        val item = items[index] as JsonObject
        DocumentLineSummary(item, text(document, "currencyCode"))
    }
}
