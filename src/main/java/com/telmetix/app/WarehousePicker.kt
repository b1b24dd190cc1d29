/*
 * Lists the warehouses held in places in a JsonPicker, marking the label as required only for
 * SalesInvoice. A null warehouse id is passed as 0, and each pick goes to
 * WarehouseSelectedHandler, which also rewrites the lines.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class WarehousePicker(
    private val kind: DocumentKind,
    private val documentWarehouseId: MutableState<Long?>,
    private val lines: MutableState<List<DocumentLineState>>,
    private val places: MutableState<List<JsonObject>>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        JsonPicker(
            label = if (kind == DocumentKind.SalesInvoice) "Belge deposu *" else "Belge deposu",
            items = places.value,
            selectedId = documentWarehouseId.value ?: 0L,
            true,
            onSelected = WarehouseSelectedHandler(documentWarehouseId, lines)
        )
    }
}
