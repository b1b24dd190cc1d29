/*
 * Draws the document form's full-width save button as one lazy-list item and builds its click
 * handler from the form state it holds. All state passes by reference to
 * MainActivityKt_DocumentFormScreen_14_1_33_1, so any writes that handler makes to the
 * MutableState fields are what this button and the rest of the form read on recomposition.
 * saveRequested drives both the enabled flag and the label.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

import kotlinx.coroutines.CoroutineScope

/**
 * Plain values are fixed when the instance is built, while the MutableState fields are shared
 * holders that are read here and passed on to the handler unchanged.
 */
internal class MainActivityKt_DocumentFormScreen_14_1_33(
    private val kind: DocumentKind,
    private val validationMessage: String?,
    private val saveRequested: MutableState<Boolean>,
    private val pendingWrite: MutableState<String?>,
    private val invoiceRegisters: List<JsonObject>,
    private val mixedRowsError: Boolean,
    private val loyaltyInvalid: Boolean,
    private val validationScope: CoroutineScope,
    private val canOrderDiscount: Boolean,
    private val validOrderDiscount: Boolean,
    private val documentScroll: LazyListState,
    private val sourceServiceTicketId: Long?,
    private val back: () -> Unit,
    private val attemptedDocumentSave: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val places: MutableState<List<com.google.gson.JsonObject>>,
    private val mixed: MutableState<Boolean>,
    private val paymentMethod: MutableState<Int>,
    private val allowMixed: MutableState<Boolean>,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
    private val currencyCode: MutableState<String>,
    private val loyaltyBalances: MutableState<List<com.google.gson.JsonObject>>,
    private val loyaltyProgramId: MutableState<Long?>,
    private val lines: MutableState<List<DocumentLineState>>,
    private val products: MutableState<List<com.google.gson.JsonObject>>,
    private val partyId: MutableState<Long>,
    private val documentWarehouseId: MutableState<Long?>,
    private val placeId: MutableState<Long?>,
    private val date: MutableState<String>,
    private val rateLoading: MutableState<Boolean>,
    private val pendingCurrencyChange: MutableState<Triple<String, Double, String>?>,
    private val exchangeRate: MutableState<String>
) {
    // The item scope is not used for layout here; it is only forwarded to the click handler.
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        // The button is disabled whenever saveRequested is true. Otherwise it is enabled if a
        // pending write exists, the kind is Order or SalesInvoice, or there is no validation
        // message, so an order that has a validation message is still clickable. The label checks
        // the service-ticket case first: when sourceServiceTicketId is set and there are no lines,
        // it reads Ürün eklemeden devam et even while saving. Otherwise it shows Kaydediliyor...
        // during a save and Kaydet the rest of the time.
        KobiButton(
            onClick = MainActivityKt_DocumentFormScreen_14_1_33_1(kind, validationMessage, invoiceRegisters, mixedRowsError, loyaltyInvalid, scope, validationScope, canOrderDiscount, validOrderDiscount, documentScroll, sourceServiceTicketId, back, pendingWrite, attemptedDocumentSave, error, places, mixed, paymentMethod, allowMixed, mixedRows, currencyCode, loyaltyBalances, loyaltyProgramId, lines, products, partyId, documentWarehouseId, placeId, date, rateLoading, pendingCurrencyChange, exchangeRate, saveRequested),
            enabled = !saveRequested.value && (pendingWrite.value != null || kind in listOf(DocumentKind.Order, DocumentKind.SalesInvoice) || validationMessage == null),
            modifier = Modifier.fillMaxWidth().height(58.dp),
            shape = RoundedCornerShape(17.dp),
            content = {
                val text = if (sourceServiceTicketId != null && lines.value.isEmpty()) {
                    "Ürün eklemeden devam et"
                } else if (saveRequested.value) {
                    "Kaydediliyor..."
                } else {
                    "Kaydet"
                }
                SaveActionLabel(text)
            },
        )
    }
}
