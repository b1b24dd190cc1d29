/*
 * Renders a "Toplam" row in which money formats firstText of "grandTotal" then "sourceAmount",
 * together with the document's currency code.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class DocumentDetailTotalRow(
    private val document: JsonObject
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailRow("Toplam", money(firstText(document, "grandTotal", "sourceAmount"), firstText(document, "currencyCode")))
    }
}
