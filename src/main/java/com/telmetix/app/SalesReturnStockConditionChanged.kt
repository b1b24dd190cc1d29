/*
 * Publishes a copy of the line with the picked stock condition as the editing state and leaves the
 * original line unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesReturnStockConditionChanged(
    private val line: ReturnSourceLineState,
    private val editingReturnLine: MutableState<ReturnSourceLineState?>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        editingReturnLine.value = line.copy(stockCondition = value)
    }
}
