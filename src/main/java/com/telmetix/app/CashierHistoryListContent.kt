/*
 * Builds the history dialog's lazy list content from shared state. It shows a loading line while
 * busy, an error line when a message is set, an empty-state line, one card per entry, and a
 * trailing button. Each state holder is read every time the content is built, so the rows reflect
 * the current values. The paging cursor, scope and state holders are all handed on to the trailing
 * item.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CashierHistoryEntry
import kotlinx.coroutines.CoroutineScope

internal class CashierHistoryListContent(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val entries: MutableState<List<CashierHistoryEntry>>,
    private val select: (Long) -> Unit,
    private val next: MutableState<Long?>,
    private val coroutine: CoroutineScope,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        if (busy.value) {
            lazyColumn.item {
                Text(
                    "Geçmiş yükleniyor...",
                    Modifier.padding(bottom = 10.dp),
                    color = AppColors.TextSecondary,
                )
            }
        }
        error.value?.let { message ->
            lazyColumn.item {
                Text(message, Modifier.padding(bottom = 10.dp), color = AppColors.Danger)
            }
        }
        if (entries.value.isEmpty()) {
            // The empty message appears only when nothing is loading and no error is shown, so a
            // pending or failed load does not claim there are no sales.
            if (!busy.value && error.value == null) {
                lazyColumn.item {
                    Text("Bu cihaz için satış geçmişi bulunamadı.", color = AppColors.TextSecondary)
                }
            }
        }
        // The list is read once, so the count, keys, content types and row content all index the
        // same snapshot.
        val list = entries.value
        lazyColumn.items(
            count = list.size,
            key = CashierHistoryKeyLookup(CashierHistoryDialogItemKey, list),
            contentType = CashierHistoryContentTypeLookup(CashierHistoryNoContentType, list),
            itemContent = { CashierHistoryEntryItem(list, select)(this, it) },
        )
        // The trailing button both pages further and retries after a failed load.
        if (next.value != null || error.value != null) {
            lazyColumn.item { CashierHistoryLoadMoreItem(next, coroutine, busy, error, entries)(this) }
        }
    }
}
