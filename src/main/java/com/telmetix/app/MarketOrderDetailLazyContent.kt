/*
 * Builds the lazy list for one market order from the JSON object in dataState. The refresh bar is
 * always added, and the error banner and loading indicator appear when their state calls for them.
 * The order sections follow only once data is non-null: summary cards, Geliver shipment fields,
 * permitted actions, delivery, return request, lines, payment attempts and events. The
 * MutableState objects are passed down to child items, so those items share the screen's error,
 * loading, saving and action state. Permission strings decide whether the invoice link, label
 * button and actions appear.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.google.gson.JsonObject

/** Fills the market order detail list from the screen's state. */
internal fun LazyListScope.MarketOrderDetailContent(
    errorState: MutableState<String?>,
    refreshState: MutableState<Int>,
    loadingState: MutableState<Boolean>,
    savingState: MutableState<Boolean>,
    dataState: MutableState<JsonObject?>,
    permissions: Set<String>,
    onOpenInvoice: (Long) -> Unit,
    printingLabelState: MutableState<Boolean>,
    actionState: MutableState<String?>,
    shippingState: MutableState<Boolean>,
    decisionState: MutableState<String?>,
    uriHandler: UriHandler,
) {
    errorState.value?.let { error -> item { ErrorBanner(error) } }
    item { RefreshBar(refreshState, loadingState, savingState) }
    if (loadingState.value) item { LoadingIndicator() }
    val data = dataState.value
    if (data != null) {
        // A blank currencyCode falls back to "TRY", and this one currency is used for the totals,
        // line items and payment attempts.
        val currency = data.text("currencyCode").ifBlank { "TRY" }
        val storePickup = data.bool("storePickup", false)
        item { SectionTitle("Sipariş") }
        item { OrderHeader(data) }
        item { OrderTotals(data, currency) }
        item { OrderCustomer(data) }
        item { OrderInfoCard(data) }
        item { OrderPaymentCard(data) }
        item { StorePickupNote(storePickup) }
        item { OrderNote(data) }
        // Each of the two error keys gets its own note only when its text is non-blank. For
        // example, if only paymentError is set, one note is added.
        listOf("paymentError", "integrationError").forEach { key ->
            if (data.text(key).isNotBlank()) {
                item { ErrorNote(data, key) }
            }
        }
        val invoiceId = data.longOrNull("sourceSalesInvoiceId")
        // The invoice link needs both a numeric source invoice id and the Sales.Invoices.View
        // permission.
        if (invoiceId != null && "Sales.Invoices.View" in permissions) {
            item { InvoiceLink(onOpenInvoice, invoiceId) }
        }
        data.marketObject("geliverShipment")?.let { shipment ->
            item { SectionTitle("Geliver gönderisi") }
            // Pairs of JSON key and visible label, shown in this order. Fields whose text is blank
            // are skipped, so the list can have gaps.
            listOf(
                "state" to "Etiket durumu",
                "shipmentId" to "Geliver kaydı",
                "barcode" to "Barkod",
                "trackingNumber" to "Takip numarası",
                "labelAmount" to "Etiket bedeli",
                "remoteStatus" to "Taşıma durumu",
                "checkedAtUtc" to "Son kontrol",
            ).forEach { (key, label) ->
                if (shipment.text(key).isNotBlank()) {
                    item { GeliverField(label, shipment, key) }
                }
            }
            if (shipment.text("lastError").isNotBlank()) {
                item { GeliverLastError(shipment) }
            }
            // The print button needs all three conditions: hasLabel true (it defaults to false),
            // state exactly "LabelReady", and the manage permission.
            if (shipment.bool("hasLabel", false) &&
                shipment.text("state") == "LabelReady" &&
                "Sales.Market.Orders.Manage" in permissions
            ) {
                item { GeliverLabelButton(printingLabelState) }
            }
        }
        // Whether the manage permission is held is passed in, and the section title is added only
        // when at least one action comes back.
        val actions = marketAvailableActions(data, "Sales.Market.Orders.Manage" in permissions)
        if (actions.isNotEmpty()) {
            item { SectionTitle("İşlemler") }
            items(actions) { available ->
                ActionItem(
                    available,
                    dataState,
                    actionState,
                    shippingState,
                    decisionState,
                    savingState,
                    loadingState,
                    storePickup,
                )
            }
        }

        item { SectionTitle("Teslimat") }
        item { OrderActionsHeader(data) }
        item { OrderActionsFooter(data) }
        data.marketObject("address")?.let { item { AddressCard(it) } }
        // Blank parts are dropped before joining. A carrier "X" with a blank tracking number gives
        // "X", and two blanks give no line at all.
        listOf(data.text("shippingCarrier"), data.text("trackingNumber"))
            .filter { it.isNotBlank() }
            .joinToString(" · ")
            .takeIf { it.isNotBlank() }
            ?.let { item { TrackingLine(it) } }
        val trackingUrl = data.text("trackingPageUrl")
        if (trackingUrl.startsWith("https://")) item { TrackingLink(uriHandler, trackingUrl, errorState) }
        if (data.text("deliveredAtUtc").isNotBlank()) item { DeliveredNote(data) }
        data.marketObject("returnRequest")?.let { request ->
            item { SectionTitle("İade") }
            item { ReturnRequestHeader(request) }
            item { ReturnRequestDetails(request) }
            if (request.text("resolutionNote").isNotBlank()) {
                item { ReturnResolutionNote(request) }
            }
            item { ReturnRequestActions(request) }
        }

        item { SectionTitle("Kalemler") }
        // A missing lines array becomes an empty list. Unlike payment attempts and events, no
        // placeholder text is shown for empty lines.
        val lines = data.getAsJsonArray("lines")?.map { it.asJsonObject } ?: emptyList()
        items(lines) { line ->
            LineItem(line, currency)
        }

        item { SectionTitle("Ödeme denemeleri") }
        val attempts = data.getAsJsonArray("paymentAttempts")?.map { it.asJsonObject } ?: emptyList()
        // The placeholder is added in place of rows when the list is empty, so the section title
        // always has content below it.
        if (attempts.isEmpty()) item { EmptyText("Ödeme denemesi yok.") }
        items(attempts) { line ->
            PaymentAttemptItem(line, currency)
        }

        item { SectionTitle("Geçmiş") }
        val events = data.getAsJsonArray("events")?.map { it.asJsonObject } ?: emptyList()
        if (events.isEmpty()) item { EmptyText("Geçmiş yok.") }
        items(events) { line ->
            EventItem(line)
        }
    }
}
