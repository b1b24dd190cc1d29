/*
 * Renders the list element at a given index as a supplier invoice history row, taking the invoice
 * number, document date and total with currency from its JSON fields.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class SupplierInvoiceItem12(
    private val items: List<Any?>,
    private val openDocument: (String, String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, and the element must be a JsonObject, or this cast
        // throws.
        val supplier = items[index] as JsonObject
        HistoryRow(
            firstText(supplier, "supplierInvoiceNumber", "number"),
            supplier.text("documentDate"),
            money(supplier.text("grandTotal"), supplier.text("currencyCode")),
            SupplierDocumentClick17(openDocument, supplier)
        )
    }
}
