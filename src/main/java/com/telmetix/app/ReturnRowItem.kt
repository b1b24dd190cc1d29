/*
 * Renders one return entry of a lazy list as a HistoryRow showing its number, date and grand total
 * with currency, opening it through OpenReturnDocument.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

class ReturnRowItem(
    private val items: List<Any?>,
    private val openDocument: (String, String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws ClassCastException if the element at index is not a JsonObject.
        val item = items[index] as com.google.gson.JsonObject
        HistoryRow(
            item.text("returnNumber"),
            item.text("returnDate"),
            money(item.text("grandTotal"), item.text("currencyCode")),
            OpenReturnDocument(openDocument, item),
        )
    }
}
