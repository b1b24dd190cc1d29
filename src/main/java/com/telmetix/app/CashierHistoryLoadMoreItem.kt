/*
 * Draws the trailing history button. It is disabled while a load is busy, and its label switches
 * between retry and older sales depending on the error state. Its click action is built from the
 * paging cursor, coroutine scope and shared state holders.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierHistoryEntry
import kotlinx.coroutines.CoroutineScope

internal class CashierHistoryLoadMoreItem(
    private val next: MutableState<Long?>,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val entries: MutableState<List<CashierHistoryEntry>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TextButton(
            onClick = CashierHistoryDialogButtonAction(next, coroutine, busy, error, entries),
            enabled = !busy.value,
            content = { CashierHistoryRetryLabel(error)(this) },
        )
    }
}
