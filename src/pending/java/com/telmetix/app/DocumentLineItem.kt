/*
 * Renders one document line as a form field inside a lazy list. It looks up the item at the given
 * index, wraps it in MobileFormField with an optional problem message, and hands the editable
 * content to DocumentLineFieldContent. The class holds shared form state (lines, products, places,
 * header fields and editing flags) and passes it through unchanged. As a result, edits made in the
 * content update the same state that the rest of the form reads.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * Holds only references to state owned elsewhere and keeps no state of its own, so one instance
 * can render any index of the list.
 */
internal class DocumentLineItem(
    private val items: List<DocumentLineState>,
    private val attemptedDocumentSave: MutableState<Boolean>,
    private val kind: DocumentKind,
    private val products: MutableState<List<JsonObject>>,
    private val places: MutableState<List<JsonObject>>,
    private val isPurchaseReturn: Boolean,
    private val lines: MutableState<List<DocumentLineState>>,
    private val sourceServiceTicketId: Long?,
    private val partyId: MutableState<Long?>,
    private val date: MutableState<String>,
    private val paymentMethod: MutableState<String>,
    private val currencyCode: MutableState<String>,
    private val exchangeRate: MutableState<String>,
    private val sourceInvoiceId: MutableState<Long?>,
    private val quickOptions: MutableState<List<QuickSelectionResult>>,
    private val addingProductLine: MutableState<Boolean>,
    private val editingProductLine: MutableState<DocumentLineState?>,
    private val catalogPrices: MutableState<Map<Long, Double>>,
) {
    // Line problems are only shown once the user has tried to save the document.
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, because an out-of-range index throws; the list's item
        // count should therefore come from this same items list.
        val item = items[index]
        MobileFormField(
            problem = if (attemptedDocumentSave.value) {
                // The problem is worked out again on each recomposition from the current products
                // and places, so it follows later catalog changes.
                documentLineProblem(
                    kind,
                    products,
                    places,
                    item,
                )
            } else {
                null
            },
            null,
            content = {
                DocumentLineFieldContent(
                    kind = kind,
                    item = item,
                    isPurchaseReturn = isPurchaseReturn,
                    lines = lines,
                    sourceServiceTicketId = sourceServiceTicketId,
                    products = products,
                    places = places,
                    partyId = partyId,
                    date = date,
                    paymentMethod = paymentMethod,
                    currencyCode = currencyCode,
                    exchangeRate = exchangeRate,
                    sourceInvoiceId = sourceInvoiceId,
                    quickOptions = quickOptions,
                    addingProductLine = addingProductLine,
                    editingProductLine = editingProductLine,
                    catalogPrices = catalogPrices,
                )
            },
        )
    }
}
