/*
 * Renders one collection entry of a lazy list as a HistoryRow showing its number, date and
 * formatted amount, with OpenCollectionDocument wrapping openDocument for that entry.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

class CollectionRowItem(
    private val items: List<Any?>,
    private val openDocument: (String, String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws ClassCastException if the element at index is not a JsonObject.
        val item = items[index] as com.google.gson.JsonObject
        HistoryRow(
            item.text("collectionNumber"),
            item.text("collectionDate"),
            money(item.text("sourceAmount"), item.text("currencyCode")),
            OpenCollectionDocument(openDocument, item),
        )
    }
}
