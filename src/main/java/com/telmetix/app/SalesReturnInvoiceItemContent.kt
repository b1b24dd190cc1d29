/*
 * Renders one return line of the lazy list inside a card using the dashboardPanel container color,
 * and wires the line card's two callbacks back into shared state. A quantity edit rebuilds the
 * whole line list, and a request to edit the reason stores the line in the editing state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SalesReturnInvoiceItemContent(
    private val items: List<ReturnSourceLineState>,
    private val editingReturnLineDelegate: MutableState<ReturnSourceLineState?>,
    private val linesDelegate: MutableState<List<ReturnSourceLineState>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the enclosing items() call, whose count is the size of this same list,
        // so it stays within range.
        val line = items[index]
        Card(
            colors = CardDefaults.cardColors(containerColor = dashboardPanel),
            content = {
                SalesReturnInvoiceLineCard(
                    line = line,
                    onQuantityChange = { quantity ->
                        linesDelegate.value = linesDelegate.value.map { current ->
                            current.takeIf { sameSalesReturnLine(it, line) }?.copy(
                                quantity = quantity,
                                errorMessage = null
                            ) ?: current
                        }
                    },
                    onEditReasonRequest = {
                        editingReturnLineDelegate.value = line
                    }
                )
            }
        )
    }
}
