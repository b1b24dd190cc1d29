/*
 * Loads everything a document form needs in one suspend call. The detail and purchase-return
 * source reads start concurrently with async, then a kind-specific options request fills the
 * party, product, place and cash lists. Only while formInitialized is false does it also choose
 * the default party, payment method, warehouses, cash, number and amount. formInitialized is read
 * here but never set, so the caller must flip it to stop the defaults being reapplied. The detail
 * deferred is awaited last and returned.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileUsagePolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Belge formu açıldığında: detay (düzenleme), iade kaynak faturaları, üst referanslar
 * (müşteri/depo/kasa…) ve yeni kayıt için varsayılanları tek akışta yükler —
 * bağımsız okumalar paralelleştirilir, tüm yollar aynı varsayılan zincirini bir kez
 * izler.
 *
 * Dönüş: düzenleme detayı, detay yoksa null. Yeni kayıt varsayılanları yalnızca
 * `!formInitialized` iken işlenir.
 */
suspend fun CoroutineScope.loadDocumentFormOptions(
    resumeId: Long?,
    isPurchaseReturn: Boolean,
    kind: DocumentKind,
    sourceServiceTicketId: Long?,
    presetCustomerId: Long?,
    optionsDate: String,
    presetSupplierId: Long?,
    id: Long?,
    presetCollectionAmount: String?,
    formInitialized: MutableState<Boolean>,
    parties: MutableState<List<JsonObject>>,
    products: MutableState<List<JsonObject>>,
    places: MutableState<List<JsonObject>>,
    cashRegisters: MutableState<List<JsonObject>>,
    allowMixed: MutableState<Boolean>,
    sourceInvoices: MutableState<List<JsonObject>>,
    partyId: MutableState<Long>,
    paymentMethod: MutableState<Int>,
    placeId: MutableState<Long?>,
    documentWarehouseId: MutableState<Long?>,
    currencyCode: MutableState<String>,
    lines: MutableState<List<DocumentLineState>>,
    number: MutableState<String>,
    returnNumberDate: MutableState<String>,
    quantity: MutableState<String>,
): JsonObject? {
    // Detay ve iade kaynakları birbirinden bağımsız olduğu için paralel açılır.
    val detailDeferred = if (!formInitialized.value && resumeId != null) {
        // The detail is fetched only on first initialization with a resume id, so later calls
        // return null.
        async { loadDocumentDetail(kind, resumeId) }
    } else null
    val sourcesDeferred = if (isPurchaseReturn) {
        async { loadReturnSources() }
    } else null

    val optionsRoot = when (kind) {
        DocumentKind.Order -> if (sourceServiceTicketId != null) ApiProvider.api.servicePartOptions(sourceServiceTicketId) else ApiProvider.api.salesOrderOptions()
        DocumentKind.Delivery -> ApiProvider.api.salesDeliveryOptions()
        DocumentKind.Collection -> if (MobileUsagePolicy.online) {
            // For an online collection the options request waits for the detail, so the saved
            // customer takes precedence over presetCustomerId.
            val detail = detailDeferred?.await()
            val customerId = detail?.longOrNull("customerId") ?: presetCustomerId
            ApiProvider.api.collectionOptions(true, customerId = customerId)
        } else {
            ApiProvider.api.collectionOptions()
        }
        DocumentKind.SalesInvoice -> ApiProvider.api.salesInvoiceOptions()
        DocumentKind.SalesReturn -> ApiProvider.api.salesReturnDirectOptions()
        DocumentKind.PurchaseInvoice -> if (isPurchaseReturn) ApiProvider.api.purchaseReturnOptions(optionsDate) else ApiProvider.api.purchaseInvoiceOptions()
    }
    // Unwraps a "data" envelope when the response has one, otherwise uses the root as is.
    val payload = optionsRoot.getAsJsonObject("data") ?: optionsRoot
    val options = if (isPurchaseReturn) payload.getAsJsonObject("options") ?: payload else payload
    // Collection reads parties from the unwrapped root, not from options; purchase invoices read
    // "suppliers", every other kind reads "customers".
    parties.value = (if (kind == DocumentKind.Collection) optionsRoot else options).array(if (kind == DocumentKind.PurchaseInvoice) "suppliers" else "customers")
    products.value = if (kind == DocumentKind.Collection) emptyList() else options.array("products")
    places.value = if (kind == DocumentKind.Collection) optionsRoot.array("registers") else options.array("warehouses")
    cashRegisters.value = options.array("cashRegisters")
    allowMixed.value = options.bool("canUseSplitSettlement", false)
    // With presetSupplierId 5, only rows whose supplierId is 5 are kept; a null preset keeps all
    // rows.
    sourcesDeferred?.await()?.let { invoices -> sourceInvoices.value = invoices.filter { row -> presetSupplierId == null || row.long("supplierId") == presetSupplierId } }
    if (!formInitialized.value) {
        val wantedParty = if (kind == DocumentKind.PurchaseInvoice) presetSupplierId else presetCustomerId
        // A preset is used only if it appears in the list. Otherwise purchase invoices fall back
        // to the first party, and other kinds get 0L. For example, a preset 7 that is missing on a
        // sales invoice gives 0.
        partyId.value = wantedParty?.takeIf { wanted -> parties.value.any { row -> row.long("id") == wanted } } ?: parties.value.firstOrNull()?.long("id")?.takeIf { kind == DocumentKind.PurchaseInvoice } ?: 0L
        if (id == null && kind in listOf(DocumentKind.Order, DocumentKind.SalesInvoice, DocumentKind.SalesReturn)) {
            val mode = parties.value.firstOrNull { row -> row.long("id") == partyId.value }?.int("customerPaymentMode") ?: 0
            // Modes outside 1..3, including the 0 fallback, leave the current payment method
            // unchanged.
            if (mode in 1..3) paymentMethod.value = mode
        }
        val firstWarehouse = places.value.firstOrNull()?.long("id")
        val returnWarehouse = (if (kind == DocumentKind.SalesReturn || isPurchaseReturn) options.longOrNull("defaultReturnWarehouseId") else null)
        // placeId tries defaultWarehouseId before defaultSalesWarehouseId, and documentWarehouseId
        // tries them in the reverse order. A return warehouse overrides both for sales returns and
        // purchase returns.
        placeId.value = returnWarehouse ?: options.longOrNull("defaultWarehouseId") ?: options.longOrNull("defaultSalesWarehouseId") ?: firstWarehouse
        documentWarehouseId.value = returnWarehouse ?: options.longOrNull("defaultSalesWarehouseId") ?: options.longOrNull("defaultWarehouseId") ?: firstWarehouse
        if (kind == DocumentKind.SalesInvoice) {
            // A missing isDefault counts as false and a missing isActive counts as true.
            val cashes = cashRegisters.value.map { InvoiceCashOption(it.long("id"), it.text("currencyCode"), it.bool("isDefault", false), it.bool("isActive", true)) }
            placeId.value = selectInvoiceCash(currencyCode.value, null, cashes)
        }
        // For Collection, places holds cash registers, so this picks the first register.
        if (kind == DocumentKind.Collection) placeId.value = firstWarehouse
        if (id == null) {
            lines.value = emptyList()
            if (isPurchaseReturn) {
                val nextNumber = payload.firstText("nextNumber")
                number.value = nextNumber
                // The return number date is set only when the server supplied a non-blank next
                // number.
                if (!number.value.isBlank()) returnNumberDate.value = optionsDate
            }
            if (kind == DocumentKind.Collection && presetCollectionAmount?.isNotBlank() == true) quantity.value = presetCollectionAmount
        }
    }
    // Awaiting a deferred that already completed, as in the collection case, just returns the same
    // detail.
    return detailDeferred?.await()
}
