/*
 * Fills the cashier closing review list from state shared with its caller, where busy, data and
 * error decide which items appear. Loading and error items come first. Loaded data then shows
 * either the record list or the stock of one closing, ending with a review action or the saved
 * note.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

import kotlinx.coroutines.CoroutineScope

internal class CashierClosingReviewScreenLazyColumn(
    private val busy: MutableState<Boolean>,
    private val data: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val refresh: MutableIntState,
    private val id: Long?,
    private val selected: MutableState<Long?>,
    private val note: MutableState<String>,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
) : (LazyListScope) -> Unit {
    override fun invoke(column: LazyListScope) {
        // Since && binds tighter than ||, loading shows while busy or while neither data nor error
        // has arrived, so it can sit above existing data during a reload.
        if (busy.value || data.value == null && error.value == null) column.item { CashierClosingReviewLoadingItem() }
        error.value?.let { column.item { CashierClosingReviewErrorItem(it, refresh, busy) } }
        data.value?.let { root ->
            // Without an id the list of records is shown, otherwise the stock of the chosen closing.
            if (id == null) {
                val rows = root.sRows("records")
                if (rows.isEmpty()) column.item { CashierClosingReviewEmptyItem() }
                // Records are keyed by CashierClosingRecordKey, and the lookup is given { null },
                // so every row shares one null content type.
                column.items(count = rows.size, key = { index -> CashierClosingRecordKey(rows[index]) }, contentType = ItemContentTypeLookup({ null }, rows)) { index -> CashierClosingRecordItem(rows[index], selected) }
            } else {
                column.item { CashierClosingReviewStockHeader(root) }
                val stock = root.sRows("stock")
                column.items(count = stock.size, contentType = ItemContentTypeLookup({ null }, stock), itemContent = ItemListItemContent(stock).content)
                // The token action appears only for status 1 with a non-blank token; otherwise a
                // non-blank review note is shown, and with neither nothing follows the stock.
                if (root.sId("status") == 1L && root.sText("token").isNotBlank()) column.item { CashierClosingReviewTokenAction(note, busy, root, id, scope, identity, origin, error, data, refresh) }
                else if (root.sText("reviewNote").isNotBlank()) column.item { CashierClosingReviewNoteItem(root) }
            }
        }
    }
}
