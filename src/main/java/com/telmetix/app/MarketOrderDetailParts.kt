/*
 * Draws the parts of a web-store order's detail list and routes its workflow actions. The
 * LazyItemScope composables read fields from a Gson JsonObject, turn status codes into Turkish
 * labels, and wrap them in cards or DetailRows. The caller owns the shared state, held in
 * MutableStates such as the loaded order, the pending action, the decision and the saving and
 * loading flags. marketActionClick is the single routing point: ActionItem and ItemAction11 both
 * call it, and they differ only in what the shipping callback stores.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

/** A full-width loading bar for a list that is being read. */
@Composable
fun LoadingIndicator() = LinearProgressIndicator(Modifier.fillMaxWidth())

/**
 * Codes not listed are shown as they are; PaymentCancelled and Cancelled share one label.
 */
internal fun marketOrderStatus(value: String): String = when (value) {
    "PendingPayment" -> "Ödeme bekleniyor"
    "Paid" -> "Ödendi"
    "PaymentFailed" -> "Ödeme başarısız"
    "PaymentCancelled", "Cancelled" -> "İptal edildi"
    "PaymentReviewRequired" -> "Ödeme incelemesi gerekiyor"
    "Refunded" -> "İade edildi"
    else -> value
}

/**
 * Unknown fulfillment codes are passed through unchanged.
 */
internal fun marketFulfillmentStatus(value: String): String = when (value) {
    "Pending" -> "Bekliyor"
    "Preparing" -> "Hazırlanıyor"
    "Shipped" -> "Kargoda"
    "Delivered" -> "Teslim edildi"
    else -> value
}

/**
 * The amount is the server's text, neither parsed nor rounded; a blank or missing value shows as
 * "0", for example a missing shippingFee with currency "TRY" gives "0 TRY".
 */
private fun money(order: JsonObject, key: String, currency: String) = "${order.text(key).ifBlank { "0" }} $currency"

/**
 * The single card style every section below uses: full width, 16 dp inside, 4 dp between rows.
 */
@Composable
private fun MarketCard(content: @Composable () -> Unit) =
    Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { content() } }

@Composable
internal fun LazyItemScope.RefreshBar(refresh: MutableState<Int>, loading: MutableState<Boolean>, saving: MutableState<Boolean>) =
    MarketOrderRefreshButtonItem(refresh, loading, saving)

/**
 * The status, fulfillment and integration codes are translated, and the creation time goes through
 * marketDate.
 */
@Composable
internal fun LazyItemScope.OrderHeader(order: JsonObject) = MarketCard {
    Text(order.text("orderNumber"), style = MaterialTheme.typography.titleMedium)
    MarketOrderStatusItem(order)
    DetailRow("Hazırlık", marketFulfillmentStatus(order.text("fulfillmentStatus")))
    DetailRow("ERP aktarımı", marketIntegrationStatus(order.text("integrationStatus")))
    DetailRow("Tarih", marketDate(order.text("createdAtUtc")))
}

/**
 * All three amounts take the one currency the caller passes.
 */
@Composable
internal fun LazyItemScope.OrderTotals(order: JsonObject, currency: String) = MarketCard {
    DetailRow("Ara toplam", money(order, "subtotal", currency))
    DetailRow("Kargo", money(order, "shippingFee", currency))
    DetailRow("Toplam", money(order, "grandTotal", currency))
}

@Composable
internal fun LazyItemScope.OrderCustomer(order: JsonObject) = MarketCard {
    DetailRow("Müşteri", order.text("customerName"))
    DetailRow("E-posta", order.text("customerEmail"))
    DetailRow("Telefon", order.text("customerPhone"))
}

@Composable
internal fun LazyItemScope.OrderInfoCard(order: JsonObject) = MarketCard {
    // A missing storePickup counts as false, so the order reads as shipped by cargo.
    DetailRow("Teslimat", if (order.bool("storePickup", false)) "Mağazadan teslim" else "Kargo ile teslimat")
}

@Composable
internal fun LazyItemScope.OrderPaymentCard(order: JsonObject) = MarketCard {
    DetailRow("Ödeme", order.text("paymentProvider"))
    DetailRow("Ödeme durumu", marketOrderStatus(order.text("status")))
}

@Composable
internal fun LazyItemScope.StorePickupNote(storePickup: Boolean) {
    if (storePickup) Text("Müşteri siparişi mağazadan teslim alacak.")
}

@Composable
internal fun LazyItemScope.OrderNote(order: JsonObject) {
    // The note row appears only when the note has non-space text.
    if (order.text("note").isNotBlank()) DetailRow("Not", order.text("note"))
}

@Composable
internal fun LazyItemScope.ErrorNote(order: JsonObject, key: String) = ErrorBanner(order.text(key))

/**
 * The caller supplies the invoice id; the button only hands it to open.
 */
@Composable
internal fun LazyItemScope.InvoiceLink(open: (Long) -> Unit, invoiceId: Long) = TextButton(onClick = { open(invoiceId) }) { Text("Satış faturasını aç") }

@Composable
internal fun LazyItemScope.GeliverField(label: String, shipment: JsonObject, key: String) = MarketOrderShipmentRowItem(label, shipment, key)

@Composable
internal fun LazyItemScope.GeliverLastError(shipment: JsonObject) = MarketOrderShipmentErrorItem(shipment)

/**
 * The click handler comes from marketOrderPrintLabelClick with the printing state, and
 * NativeMarketOrderRecord swaps in the label screen while printing is true.
 */
@Composable
internal fun LazyItemScope.GeliverLabelButton(printing: MutableState<Boolean>) =
    KobiButton(onClick = marketOrderPrintLabelClick(printing), modifier = Modifier.fillMaxWidth()) { Text("Kargo etiketini yazdır") }

/**
 * One workflow action: the refund and return decisions open the decision dialog, shipping without
 * Geliver the shipping dialog; any other action asks for confirmation through actionState.
 */
@Composable
internal fun LazyItemScope.ActionItem(
    action: String,
    data: MutableState<JsonObject?>,
    actionState: MutableState<String?>,
    shipping: MutableState<Boolean>,
    decision: MutableState<String?>,
    saving: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    storePickup: Boolean,
) = KobiButton(
    onClick = { marketActionClick(action, data, actionState, decision) { shipping.value = true } },
    modifier = Modifier.fillMaxWidth(),
    enabled = data.value != null && !saving.value && !loading.value,
) { MarketActionLabel(action, storePickup) }

/** Routes a workflow action to its dialog; [ship] opens the shipping dialog when Geliver is off. */
internal fun marketActionClick(action: String, data: MutableState<JsonObject?>, actionState: MutableState<String?>, decision: MutableState<String?>, ship: () -> Unit) {
    // The four return and refund decisions open the decision dialog. "ship" asks for confirmation
    // only when the order has geliverEnabled true, while a false flag or no loaded order runs
    // ship. Every other action is confirmed through actionState.
    when (action) {
        "reject-return", "complete-return-refund", "mark-refunded", "approve-return" -> decision.value = action
        // Without Geliver the carrier and tracking number are typed in the shipping dialog.
        "ship" -> if (data.value?.bool("geliverEnabled", false) == true) actionState.value = action else ship()
        else -> actionState.value = action
    }
}

/** The order's carrier and shipping fee, as the shipping step of [ItemContent4] holds them. */
class ShippingPrice(val carrier: String, val fee: String)

/** [ItemContent4]'s click: the same routing as [ActionItem], the shipping step holding the order's [ShippingPrice]. */
internal class ItemAction11(
    private val action: String,
    private val data: MutableState<JsonObject?>,
    private val actionState: MutableState<String?>,
    private val shipping: MutableState<ShippingPrice?>,
    private val decision: MutableState<String?>,
) : () -> Unit {
    /**
     * Reuses the routing of marketActionClick, so only a ship without Geliver reaches this
     * callback; it stores the order's carrier and fee, or null when no order is loaded, which
     * opens nothing.
     */
    override fun invoke() = marketActionClick(action, data, actionState, decision) {
        shipping.value = data.value?.let { ShippingPrice(it.text("shippingCarrier"), it.text("shippingFee")) }
    }
}

/** An action button's title. */
@Composable
internal fun MarketActionLabel(action: String, pickup: Boolean) = Text(marketActionTitle(action, pickup))

/**
 * The same storePickup rule as OrderInfoCard, drawn as a bare row with no card.
 */
@Composable
internal fun LazyItemScope.OrderActionsHeader(order: JsonObject) =
    DetailRow("Teslimat yöntemi", if (order.bool("storePickup", false)) "Mağazadan teslim" else "Kargo ile teslimat")

@Composable
internal fun LazyItemScope.OrderActionsFooter(order: JsonObject) = DetailRow("Hazırlık", marketFulfillmentStatus(order.text("fulfillmentStatus")))

@Composable
internal fun LazyItemScope.AddressCard(address: JsonObject) = MarketCard {
    Text(address.text("fullName"))
    // Blank address parts are dropped before joining, so a line "A", an empty district and a city
    // "B" give "A, B".
    Text(listOf(address.text("addressLine"), address.text("district"), address.text("city")).filter { it.isNotBlank() }.joinToString(", "))
    if (address.text("phone").isNotBlank()) Text(address.text("phone"))
}

@Composable
internal fun LazyItemScope.TrackingLine(text: String) = DetailRow("Kargo", text)

/**
 * openUri throws when no app can open the link; runCatching turns that into the screen's error
 * message and the screen stays up.
 */
@Composable
internal fun LazyItemScope.TrackingLink(uriHandler: UriHandler, url: String, error: MutableState<String?>) =
    TextButton(onClick = { runCatching { uriHandler.openUri(url) }.onFailure { error.value = "Takip sayfası açılamadı." } }) { Text("Kargo takibini aç") }

@Composable
internal fun LazyItemScope.DeliveredNote(order: JsonObject) = DetailRow("Teslim edildi", marketDate(order.text("deliveredAtUtc")))

/**
 * The return status goes through marketReturnStatus and not the order status labels.
 */
@Composable
internal fun LazyItemScope.ReturnRequestHeader(request: JsonObject) = DetailRow("İade durumu", marketReturnStatus(request.text("status")))

@Composable
internal fun LazyItemScope.ReturnRequestDetails(request: JsonObject) = MarketCard {
    DetailRow("Neden", request.text("reason"))
    DetailRow("Talep tarihi", marketDate(request.text("requestedAtUtc")))
}

@Composable
internal fun LazyItemScope.ReturnResolutionNote(request: JsonObject) = DetailRow("Karar notu", request.text("resolutionNote"))

@Composable
internal fun LazyItemScope.ReturnRequestActions(request: JsonObject) {
    // The warning shows, in the error color, only while the return is ApprovedAwaitingRefund.
    if (request.text("status") == "ApprovedAwaitingRefund") Text("Önce POS panelindeki para iadesini tamamlayın.", color = MaterialTheme.colorScheme.error)
}

/**
 * The label is the product name and quantity joined by "×", and the amount is the line total in
 * the order's currency.
 */
@Composable
internal fun LazyItemScope.LineItem(line: JsonObject, currency: String) =
    DetailRow("${line.text("productName")} × ${line.text("quantity")}", money(line, "lineTotal", currency))

@Composable
internal fun LazyItemScope.EmptyText(text: String) = Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * The attempt's status is shown as the raw code, unlike the order statuses.
 */
@Composable
internal fun LazyItemScope.PaymentAttemptItem(attempt: JsonObject, currency: String) =
    DetailRow("${marketDate(attempt.text("createdAtUtc"))} · ${attempt.text("status")}", money(attempt, "amount", currency))

@Composable
internal fun LazyItemScope.EventItem(event: JsonObject) = DetailRow(marketDate(event.text("createdAtUtc")), event.text("message"))

/** Market order days are the store's days, in Turkey's time zone. */
internal val marketOrderZone: java.time.ZoneId = java.time.ZoneId.of("Europe/Istanbul")

/**
 * One carrier name, as a row of the carrier list.
 */
@Composable
internal fun CarrierItemLabel(name: String) = Text(name)
