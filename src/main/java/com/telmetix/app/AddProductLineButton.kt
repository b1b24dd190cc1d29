/*
 * Renders the full-width outlined button that starts adding a product line to a document. Its
 * click action is built from the shared warehouse, places and editing state. Whether it is enabled
 * depends on the loaded products, the quick-creation options and whether a source invoice is set.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton

/**
 * The click handler is remembered with only the documentWarehouseId holder as its key, so the
 * other holders it captures are the ones passed when that key last changed. For enabling, take an
 * empty product list with canCreate true and no source invoice: the button is enabled. Any
 * non-null sourceInvoiceId disables it, whether or not products are loaded.
 */
@Composable
fun AddProductLineButton(
    documentWarehouseId: MutableState<Long?>,
    products: MutableState<List<JsonObject>>,
    quickOptions: MutableState<JsonObject?>,
    sourceInvoiceId: MutableState<Long?>,
    addingProductLine: MutableState<Boolean>,
    places: MutableState<List<JsonObject>>,
    editingProductLine: MutableState<DocumentLineState?>
) = KobiOutlinedButton(
        onClick = remember(documentWarehouseId) { AddProductLineAction(addingProductLine, documentWarehouseId, places, editingProductLine) },
        // Without loaded products, a line can only be added when quick creation is allowed
        enabled = if (products.value.isEmpty()) quickOptions.value?.let { opts -> opts.bool("canCreate", false) } == true && sourceInvoiceId.value ==
            null else sourceInvoiceId.value == null,
        modifier = Modifier.fillMaxWidth().height(54.dp),
        shape = RoundedCornerShape(15.dp)
    ) {
        Text("Ürün ekle", fontWeight = FontWeight.ExtraBold)
    }
