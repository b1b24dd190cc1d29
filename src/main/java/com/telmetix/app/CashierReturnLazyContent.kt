/*
 * Fills a lazy list for the cashier return screen from its state holders. An error row comes first
 * whenever an error is set. After it comes the return result, or the returnable lines with their
 * input fields, or a retry row, or a full-size loading spinner.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.telmetix.app.data.CashierReturnOption
import com.telmetix.app.data.CashierReturnOptions
import com.telmetix.app.data.CashierReturnResult

internal class CashierReturnLazyContent(
    private val errorState: MutableState<String?>,
    private val resultState: MutableState<CashierReturnResult?>,
    private val optionsState: MutableState<CashierReturnOptions?>,
    private val quantities: SnapshotStateMap<Long, String>,
    private val busyState: MutableState<Boolean>,
    private val numberState: MutableState<String>,
    private val reasonState: MutableState<String>,
    private val attemptState: MutableIntState,
) : (LazyListScope) -> Unit {
    /**
     * The branches are checked in order: result, then options, then error, then loading. A result
     * hides the options, and with nothing loaded an error shows both its message and the retry
     * row.
     */
    override fun invoke(scope: LazyListScope) {
        val error = errorState.value; if (error != null) scope.item { CashierReturnErrorContent(error) }
        val result = resultState.value; val options = optionsState.value
        if (result != null) scope.item { CashierReturnResultContent(result) }
        else if (options != null) {
            // With no lines only this message appears, because the items call below adds nothing
            // and the number and reason fields are skipped.
            if (options.lines.isEmpty()) scope.item { Text(text = stringResource(R.string.cashier_return_no_lines), color = ArabicAccent) }
            // Each line id becomes the item key, so ids must be unique within options.lines, and
            // all lines share one quantities map and busy state.
            scope.items(items = options.lines, key = { line: CashierReturnOption -> line.id }) { line -> CashierReturnLine(line, quantities, busyState) }
            if (options.lines.isNotEmpty()) {
                // The number field is added only when numberRequired is set, while the reason
                // field is always added once at least one line exists.
                if (options.numberRequired) scope.item { CashierReturnNumberField(numberState, busyState) }
                scope.item { CashierReturnReasonField(reasonState, busyState) }
            }
        } else if (errorState.value != null) scope.item { CashierReturnRetryItem(attemptState) } else scope.item { Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
    }
}
