package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Stock conditions a returned item can come back in. */
val stockConditionOptions = listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina")

/** Keeps the typed return quantity as raw text on the edited copy. */
internal class SalesReturnQuantityChanged(
    private val line: ReturnSourceLineState,
    private val editingReturnLine: MutableState<ReturnSourceLineState?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editingReturnLine.value = line.copy(quantity = value)
    }
}

/** Picking "no warehouse" (0) clears the line's target warehouse. */
internal class SalesReturnWarehouseChanged(
    private val line: ReturnSourceLineState,
    private val editingReturnLine: MutableState<ReturnSourceLineState?>
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        editingReturnLine.value = line.copy(warehouseId = value.takeIf { it != 0L })
    }
}
