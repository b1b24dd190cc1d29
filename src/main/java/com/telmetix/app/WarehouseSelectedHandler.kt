/*
 * Applies a warehouse pick to the document id and then to the lines. The lines list is replaced by
 * a new one rather than changed in place, so observers of that state see the update.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class WarehouseSelectedHandler(
    private val documentWarehouseId: MutableState<Long?>,
    private val lines: MutableState<List<DocumentLineState>>
) : (Long) -> Unit {
    override fun invoke(selectedId: Long) {
        documentWarehouseId.value = selectedId
        // Every line follows the newly selected document warehouse
        lines.value = lines.value.map { it.copy(warehouseId = selectedId) }
    }
}
