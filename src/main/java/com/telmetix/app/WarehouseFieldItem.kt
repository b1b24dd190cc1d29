/*
 * Wraps WarehousePicker in a form field whose error appears only once attemptedDocumentSave is
 * true, and only when the document warehouse id is missing or not positive.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class WarehouseFieldItem(
    private val attemptedDocumentSave: MutableState<Boolean>,
    private val documentWarehouseId: MutableState<Long?>,
    private val kind: DocumentKind,
    private val lines: MutableState<List<DocumentLineState>>,
    private val places: MutableState<List<JsonObject>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        val warehouseError = when (attemptedDocumentSave.value) {
            // A null id counts as 0, so null, 0 or a negative id gives the error, while 5 passes.
            true -> documentWarehouseId.value
                .let { selectedWarehouseId -> if (selectedWarehouseId ?: 0L <= 0L) "Belge deposunu seçin." else null }
            false -> null
        }
        MobileFormField(
            error = warehouseError,
            null,
            content = { WarehousePicker(kind, documentWarehouseId, lines, places)() }
        )
    }
}
