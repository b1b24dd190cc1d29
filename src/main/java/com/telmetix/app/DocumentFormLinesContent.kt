/*
 * Shows the editing panel for a single document line: a fixed header row with a close and a commit
 * button above a scrollable line editor. The editor gets snapshots of the form's shared states and
 * writes each changed draft back into editingProductLine, which the close button clears.
 * Committing passes the draft, the adding flag and the lines list to CommitDocumentLine, then
 * clears the adding flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CleaningServices
import androidx.compose.material.icons.outlined.LibraryAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/**
 * Editor panel for one document line: it edits the draft and appends it to the document's lines,
 * or replaces the line it was opened from.
 */
@Composable
fun DocumentFormLinesContent(
    lines: MutableState<List<DocumentLineState>>,
    draft: DocumentLineState,
    kind: DocumentKind,
    isPurchaseReturn: Boolean,
    editingProductLine: MutableState<DocumentLineState?>,
    addingProductLine: MutableState<Boolean>,
    sourceServiceTicketId: Long?,
    products: MutableState<List<JsonObject>>,
    places: MutableState<List<JsonObject>>,
    partyId: MutableState<Long>,
    date: MutableState<String>,
    paymentMethod: MutableState<Int>,
    currencyCode: MutableState<String>,
    exchangeRate: MutableState<String>,
    sourceInvoiceId: MutableState<Long?>,
    quickOptions: MutableState<JsonObject?>,
    catalogPrices: MutableState<Map<Long, String>>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Drops the draft by clearing editingProductLine; lines is left unchanged.
            IconButton(onClick = { editingProductLine.value = null }) {
                Icon(Icons.Outlined.CleaningServices, stringResource(R.string.close))
            }
            // CommitDocumentLine returns a callback that runs at once, and addingProductLine is
            // reset only after it, so the commit still sees the adding flag. In the enabled rule,
            // && binds tighter than ||. For example, a purchase invoice that is not a return with
            // productId 0 and quantity "2" can be committed, while a sale with productId 0 cannot.
            // A quantity for which decimalOrNull returns null counts as 0 and disables the button.
            IconButton(
                onClick = {
                    CommitDocumentLine(draft, addingProductLine, lines, editingProductLine)()
                    addingProductLine.value = false
                },
                enabled = (draft.productId > 0 || kind == DocumentKind.PurchaseInvoice && !isPurchaseReturn) && (decimalOrNull(draft.quantity) ?: 0.0) > 0.0,
            ) {
                Icon(Icons.Outlined.LibraryAdd, stringResource(R.string.add_product))
            }
        }
        // weight(1f) gives the editor the height left below the header row, so only the editor
        // scrolls and the buttons stay in view.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // The editor reads plain values taken from the states, so it recomposes when they
            // change. Selected products are appended to products, warehouse selection is ignored,
            // and stock movement is on only while adding a line that has no product yet.
            DocumentLineEditor(
                kind = kind,
                draft = draft,
                products = products.value,
                places = places.value,
                partyId = partyId.value,
                issueDate = date.value,
                paymentMethod = paymentMethod.value,
                currencyCode = currencyCode.value,
                exchangeRate = exchangeRate.value,
                supplierReturn = isPurchaseReturn,
                sourceInvoiceReturn = sourceInvoiceId.value != null,
                quickInventoryOptions = quickOptions.value,
                onProductSelected = { product: JsonObject -> products.value = products.value + product },
                onDraftChanged = { line -> editingProductLine.value = line },
                onDefaultWarehouseSelected = { },
                sourceServiceTicketId = sourceServiceTicketId,
                fixedSourceDocument = false,
                createsStockMovement = addingProductLine.value && draft.productId <= 0L,
                weightProductEnabled = false,
                catalogUnitPrices = catalogPrices.value,
            )
        }
    }
}
