/*
 * Wraps the add-product button in a form field that reports a missing product line once the user
 * has tried to save. All the state holders are passed through unchanged to the button.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

@Composable
internal fun ProductLineValidation(
    sourceServiceTicketId: Long?,
    attemptedDocumentSave: MutableState<Boolean>,
    lines: MutableState<List<DocumentLineState>>,
    documentWarehouseId: MutableState<Long?>,
    products: MutableState<List<JsonObject>>,
    quickOptions: MutableState<JsonObject?>,
    sourceInvoiceId: MutableState<Long?>,
    addingProductLine: MutableState<Boolean>,
    places: MutableState<List<JsonObject>>,
    editingProductLine: MutableState<DocumentLineState?>
) {
    // The error shows only when a save was attempted, no lines exist and there is no source
    // service ticket. For example, with saving attempted, empty lines and ticket id 42, no error
    // is shown. With the same state and a null ticket id, the error appears.
    MobileFormField(
        error = if (attemptedDocumentSave.value && lines.value.isEmpty() && sourceServiceTicketId == null) "En az bir ürün ekleyin." else null,
        scrollRequest = null,
    ) {
        AddProductLineButton(
            documentWarehouseId, products, quickOptions, sourceInvoiceId,
            addingProductLine, places, editingProductLine
        )
    }
}
