/*
 * Builds the scrolling body of a document form from shared Compose state holders, choosing which
 * sections appear from the document kind, the loading flag, the payment mode, the currency and the
 * purchase-return flag. The class is a function of LazyListScope, so a lazy column can take it as
 * its content. Each call re-reads the MutableState values, and the section composables write back
 * into those same holders, so an edit in one section changes which items the next composition
 * emits. While loading is true, only the spinner and any error banner are emitted.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/**
 * Most parameters are state holders, read only when invoke runs. Plain values such as
 * validationMessage, mixedRowsError, loyaltyInvalid, enteredDiscount and the order-discount flags
 * are fixed per instance, so they change only when the caller builds a new one.
 */
internal class DocumentFormScreenLazyContent(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val kind: DocumentKind,
    private val isPurchaseReturn: Boolean,
    private val lines: MutableState<List<DocumentLineState>>,
    private val products: MutableState<List<JsonObject>>,
    private val documentWarehouseId: MutableState<Long?>,
    private val partyId: MutableState<Long>,
    private val id: Long?,
    private val number: MutableState<String>,
    private val date: MutableState<String>,
    private val saveRequested: MutableState<Boolean>,
    private val mixed: MutableState<Boolean>,
    private val paymentMethod: MutableState<Int>,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
    private val mixedRowsError: Boolean,
    private val quickOptions: MutableState<JsonObject?>,
    private val addingProductLine: MutableState<Boolean>,
    private val editingProductLine: MutableState<DocumentLineState?>,
    private val catalogPrices: MutableState<Map<Long, String>>,
    private val allowMixed: MutableState<Boolean>,
    private val invoiceRegisters: List<JsonObject>,
    private val placeId: MutableState<Long?>,
    private val places: MutableState<List<JsonObject>>,
    private val createsStockMovement: MutableState<Boolean>,
    private val electronicKind: MutableState<Int>,
    private val currencyCode: MutableState<String>,
    private val exchangeRate: MutableState<String>,
    private val rateLoading: MutableState<Boolean>,
    private val parties: MutableState<List<JsonObject>>,
    private val pendingCurrencyChange: MutableState<Triple<String, Double, String>?>,
    private val validationMessage: String?,
    private val attemptedDocumentSave: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val documentDiscount: MutableState<Double>,
    private val orderDiscount: MutableState<String>,
    private val enteredDiscount: Double?,
    private val canOrderDiscount: Boolean,
    private val validOrderDiscount: Boolean,
    private val pendingWrite: MutableState<String?>,
    private val loyaltyBalances: MutableState<List<JsonObject>>,
    private val loyaltyProgramId: MutableState<Long?>,
    private val loyaltyUnits: MutableState<String>,
    private val loyaltyInvalid: Boolean,
    private val quantity: MutableState<String>,
    private val rateInfo: MutableState<String?>,
    private val scope: CoroutineScope,
    private val sourceInvoices: MutableState<List<JsonObject>>,
    private val sourceInvoiceId: MutableState<Long?>,
    private val returnProductQuery: MutableState<String>,
    private val sourceServiceTicketId: Long?,
    private val scroll: LazyListState,
    private val back: () -> Unit
) : (LazyListScope) -> Unit {
    // Items are registered on the given scope in call order, so the order of these statements is
    // the order of the sections on screen.
    override fun invoke(lazyColumn: LazyListScope): Unit = with(lazyColumn) {
        // The spinner does not stop the function; the later sections are skipped by their own
        // loading checks.
        if (loading.value) item { CircularProgressIndicator() }
        // The error banner is outside every loading check, so a load error shows beside the
        // spinner.
        error.value?.let { before ->
            item {
                ErrorBanner(before)
            }
        }
        // For a non-return purchase invoice, this section is placed above the offline warning and
        // the header.
        if (!loading.value && kind == DocumentKind.PurchaseInvoice && !isPurchaseReturn) {
            item { PurchaseLinesSection(lines, products, quickOptions, documentWarehouseId, partyId) }
        }
        if (!loading.value) {
            // A non-null pendingWrite puts the offline-saved warning at the top of the form.
            if (pendingWrite.value != null) item { WarningBanner(UiText.OfflineSaved.s) }
            item { DocumentFormHeader() }
            item { SaveActionsSection(attemptedDocumentSave, partyId, loyaltyProgramId, loyaltyUnits, mixed, kind, paymentMethod, parties) }
            if (isPurchaseReturn && sourceInvoices.value.isNotEmpty()) item { SourceInvoiceSection(sourceInvoiceId, lines, sourceInvoices) }
            if (kind == DocumentKind.Collection && places.value.isNotEmpty()) item { PlaceSection(placeId, places) }
            // The warehouse picker appears only for sales invoices and deliveries, and only once
            // places have loaded.
            if (kind in listOf(DocumentKind.SalesInvoice, DocumentKind.Delivery) && places.value.isNotEmpty()) item { WarehouseSection(attemptedDocumentSave, documentWarehouseId, kind, lines, places) }
            // The register picker appears only for a single-payment sales invoice whose
            // paymentMethod is 1 or 2; turning on mixed payment hides it.
            if (kind == DocumentKind.SalesInvoice && !mixed.value && paymentMethod.value in 1..2) item { RegisterSection(invoiceRegisters, attemptedDocumentSave, placeId, currencyCode) }
            // && binds tighter than ||, so the number field shows for any saved document (id
            // present) or for a new purchase invoice that is not a return.
            if (id != null || kind == DocumentKind.PurchaseInvoice && !isPurchaseReturn) item { NumberSection(isPurchaseReturn, kind, number) }
            item { DateSection(attemptedDocumentSave, date) }
            if (!mixed.value && kind in listOf(DocumentKind.Order, DocumentKind.SalesInvoice, DocumentKind.SalesReturn)) item { PaymentMethodSection(paymentMethod) }
            // Testing mixed as well as allowMixed keeps the toggle visible on an invoice that is
            // already mixed, even after allowMixed turns false.
            if (kind == DocumentKind.SalesInvoice && (allowMixed.value || mixed.value)) item { MixedPaymentSection(mixed, paymentMethod, mixedRows, saveRequested, pendingWrite) }
            if (mixed.value) {
                item { MixedPaymentWarning() }
                // Rows are keyed by their draft key, and Compose needs those keys to be unique.
                // onChange swaps in the row with the matching key, and onRemove drops every row
                // with that key.
                items(mixedRows.value, key = InvoicePaymentDraft::key) { row ->
                    MixedPaymentRow(
                    row = row,
                    registers = invoiceRegisters,
                    saved = attemptedDocumentSave.value,
                    baseCode = currencyCode.value,
                    onChange = { updated -> mixedRows.value = mixedRows.value.map { before ->
                        if (before.key == row.key) updated else before
                    } },
                    onRemove = { mixedRows.value = mixedRows.value.filterNot { it.key == row.key } }
                )
            }
                // Keying remember on the holder keeps the same action object across
                // recompositions, as long as the same MutableState is passed.
                item { com.telmetix.design.KobiTextButton(onClick = remember(mixedRows) { AddDraftRowAction(mixedRows) }) { Text("Pay ekle") } }
                // The total is recomputed from the current row list on each composition.
                item { MixedPaymentTotal(mixedRows.value, currencyCode.value) }
            }
            if (kind == DocumentKind.SalesInvoice) {
                item { ElectronicKindSection(electronicKind) }
            }
            if (kind == DocumentKind.PurchaseInvoice) {
                item { StockMovementSection(createsStockMovement) }
            }
            item { CurrencySection(currencyCode, pendingCurrencyChange, kind, exchangeRate, rateLoading) }
            // Both rate sections depend only on currencyCode differing from "TRY", so switching to
            // that code removes both at once.
            if (currencyCode.value != "TRY") item { ExchangeRateSection(exchangeRate, rateLoading, attemptedDocumentSave, rateInfo) }
            if (currencyCode.value != "TRY") item { RateInfoSection(rateLoading, currencyCode, exchangeRate, rateInfo) }
            // The second condition keeps an already chosen program visible even when the balance
            // list is empty. Example: a sales invoice with paymentMethod 3, no balances and
            // program 5 still shows the section.
            if (kind in listOf(DocumentKind.SalesInvoice, DocumentKind.Order) && paymentMethod.value == 3 && (loyaltyBalances.value.isNotEmpty() || loyaltyProgramId.value != null)) item {
                LoyaltySection(loyaltyProgramId, loyaltyInvalid, loyaltyUnits, loyaltyBalances, currencyCode, attemptedDocumentSave)
            }
            // A collection shows only a quantity field, with no line list, add-line section, empty
            // hint or order discount.
            if (kind == DocumentKind.Collection) item { QuantitySection(quantity) }
            else {
                item { LinesSection(lines) }
                // The match ignores case and uses the query with its ends trimmed. Example: the
                // query " ab " keeps a line whose product search text contains "AB". While the
                // query is non-blank, a line whose productId is absent from products is hidden,
                // because the null result fails the == true test.
                if (isPurchaseReturn && sourceInvoiceId.value != null) item { ReturnProductSearch(returnProductQuery, lines, products) }
                // On a purchase return with a source invoice, a non-blank query keeps only lines whose product matches it.
                items(lines.value.filter { line -> !isPurchaseReturn || sourceInvoiceId.value == null || returnProductQuery.value.isBlank() || products.value.firstOrNull { long(it, "id") == line.productId }?.selectionSearchText()?.contains(returnProductQuery.value.trim(), true) == true }, key = DocumentLineState::key) { item ->
                    LineEditor(
                    line = item,
                    productId = item.productId,
                    selected = attemptedDocumentSave.value,
                    kind = kind,
                    products = products.value,
                    warehouses = places.value,
                    lockedProduct = isPurchaseReturn,
                    lockedQuantity = isPurchaseReturn,
                    sourceTicketId = sourceServiceTicketId,
                    partyId = partyId.value,
                    date = date.value,
                    paymentMethod = paymentMethod.value,
                    currencyCode = currencyCode.value,
                    exchangeRate = exchangeRate.value,
                    sourceInvoiceId = sourceInvoiceId.value,
                    quickOptions = quickOptions.value,
                    catalogPrice = item.productId?.let { catalogPrices.value[it] },
                    onChange = { replacement ->
                        lines.value = lines.value.map { if (it.key == replacement.key) replacement else it }
                    },
                    editQuick = {
                        if (!addingProductLine.value) {
                            // Quick edit is ignored while a product line is being added, so the
                            // add flow and the edit flow never both target the editing state.
                            editingProductLine.value = item
                        }
                    },
                    remove = {
                        lines.value = lines.value.filterNot { line -> line.key == item.key }
                    }
                )
            }
                // The add-line section follows the filtered list, so it stays visible even when
                // the search hides every line.
                item {
                    AddLineSection(sourceServiceTicketId, attemptedDocumentSave, lines, documentWarehouseId, products, quickOptions, sourceInvoiceId, addingProductLine, places, editingProductLine)
                }
                // The hint checks the unfiltered lines, so it does not appear when lines exist but
                // the search hides them all.
                if (lines.value.isEmpty()) item {
                    EmptyLinesHint(sourceServiceTicketId)
                }
                // The discount section gets the lines, products and currency along with the
                // entered value and its validity flags.
                item {
                    OrderDiscountSection(canOrderDiscount, orderDiscount, validOrderDiscount, enteredDiscount, kind, attemptedDocumentSave, lines, products, currencyCode, documentDiscount)
                }
            }
            item { HorizontalDivider() }
            item {
                NoteSection(note, kind)
            }
            // For an order, the validation banner waits until a save has been attempted. For every
            // other kind, it shows as soon as a message exists.
            validationMessage?.takeIf { kind != DocumentKind.Order || attemptedDocumentSave.value }?.let { before ->
                item { ErrorBanner(before) }
            }
            item {
                // The footer receives the same validation message and flags that drive the banners
                // above, plus the scroll state, the coroutine scope and the back callback.
                FooterSection(kind, validationMessage, saveRequested, pendingWrite, invoiceRegisters, mixedRowsError, loyaltyInvalid, scope, canOrderDiscount, validOrderDiscount, scroll, sourceServiceTicketId, back, attemptedDocumentSave, error, places, mixed, paymentMethod, allowMixed, mixedRows, currencyCode, loyaltyBalances, loyaltyProgramId, lines, products, partyId, documentWarehouseId, placeId, date, rateLoading, pendingCurrencyChange, exchangeRate)
            }
            // imePadding adds space equal to the on-screen keyboard inset, so the last items can
            // scroll above the keyboard.
            item { Spacer(Modifier.imePadding()) }
        }
    }

}
