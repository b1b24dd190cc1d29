/*
 * Supplies the history dialog's list key, the card for each sale and the action that loads pages.
 * The action pages backwards with next as its cursor: null for the first page, then each page's
 * nextBeforeId. Each page is appended to entries minus any ids already shown, and busy lets only
 * one load run at a time.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierHistoryEntry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sales are keyed by their id. */
internal object CashierHistoryDialogItemKey : (CashierHistoryEntry) -> Any {
    /**
     * Ids serve as LazyColumn keys, which must be unique; the duplicate filter in the page action
     * keeps them so.
     */
    override fun invoke(entry: CashierHistoryEntry): Any = entry.id
}

/** One sale of the history: number, date, total; a tap opens its receipt. */
internal class CashierHistoryEntryCard(
    private val entry: CashierHistoryEntry,
    private val select: (Long) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Text(
            "${entry.documentNumber} · ${entry.documentDate}",
            Modifier.fillMaxWidth().clickable { select(entry.id) },
        )
        // Cancelled wins over mixed, so a cancelled sale paid in parts shows İptal.
        CashierValueRow(if (entry.cancelled) "İptal" else if (entry.mixed) "Karma ödeme" else "Toplam", cashierMoney(entry.grandTotal))
    }
}

/** Loads the page of sales older than the last one shown and adds it; after a failure it retries. */
internal class CashierHistoryDialogButtonAction(
    private val next: MutableState<Long?>,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val entries: MutableState<List<CashierHistoryEntry>>,
) : () -> Unit {
    override fun invoke() {
        // A call made while a page is loading is dropped, so repeated taps never fetch the same
        // page twice.
        if (busy.value) return
        busy.value = true
        error.value = null
        coroutine.launch {
            try {
                val page = ApiProvider.api.cashierHistory(next.value)
                // Sales whose id is already listed are skipped, even when two pages overlap.
                entries.value = entries.value + page.sales.filter { sale -> entries.value.none { it.id == sale.id } }
                // The cursor moves only after a successful page, so after a failure the next call
                // asks for the same page again.
                next.value = page.nextBeforeId
            } catch (exception: CancellationException) {
                // Cancellation of the dialog's scope is passed on instead of being shown as an
                // error.
                throw exception
            } catch (exception: Exception) {
                error.value = userMessage(exception, "Satış geçmişi yüklenemedi.")
            } finally {
                busy.value = false
            }
        }
    }
}
