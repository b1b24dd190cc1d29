/*
 * Works out, from a raw order JSON object, which management actions to offer. It also supplies
 * display titles and status labels, formats timestamps, and decides whether an order passes the
 * list filters. The private readers turn missing or JSON-null fields into null or an empty string,
 * so the decision logic is plain string comparison. Keys from marketAvailableActions are the
 * inputs marketActionTitle maps to labels. Only marketDate depends on anything outside its
 * arguments: the device time zone.
 */
package com.telmetix.app

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Yields null when the member is absent or not an object, JSON null included, so callers can chain
 * safe calls.
 */
internal fun JsonObject.marketObject(name: String): JsonObject? = get(name)?.takeIf(JsonElement::isJsonObject)?.asJsonObject

/**
 * Every rule appends on its own, so one order can get several keys, in the order the rules run.
 * Example: paid, Preparing, not pickup, shipping integration off, matching provider gives ["ship",
 * "cancel-and-refund"].
 */
internal fun marketAvailableActions(order: JsonObject, canManage: Boolean): List<String> {
    // Without manage rights nothing is offered, return handling included.
    if (!canManage) return emptyList()
    val paid = order.marketText("status") == "Paid"
    val pickup = order["storePickup"]?.takeUnless(JsonElement::isJsonNull)?.asBoolean == true
    val fulfillment = order.marketText("fulfillmentStatus")
    // A present document id means the order already reached the ERP, which rules out the
    // integration retry below.
    val erpDocumentId = order["sourceSalesInvoiceId"]?.takeUnless(JsonElement::isJsonNull)?.asLong
    val returnRequest = order.marketObject("returnRequest")
    val returnStatus = returnRequest?.get("status")?.takeUnless(JsonElement::isJsonNull)?.asString
    val actions = mutableListOf<String>()
    if (paid && erpDocumentId == null && order.marketText("integrationStatus") in listOf("Failed", "WaitingForConfiguration")) {
        actions += "retry-integration"
    }
    if (paid && fulfillment == "Pending") {
        actions += "prepare"
    }
    val geliverEnabled = order["geliverEnabled"]?.takeUnless(JsonElement::isJsonNull)?.asBoolean == true
    val shipment = order.marketObject("geliverShipment")
    val shipmentState = shipment?.get("state")?.takeUnless(JsonElement::isJsonNull)?.asString
    // Only a ready, non-test and not cancelled label lets the order ship.
    val hasLabel = shipment?.let { candidate ->
        val testMode = candidate["testMode"]?.takeUnless(JsonElement::isJsonNull)
        // A label with no testMode value is treated like a test label and does not enable
        // shipping.
        shipmentState == "LabelReady"
            && testMode != null
            && !testMode.asBoolean
            && candidate["remoteStatus"]?.takeUnless(JsonElement::isJsonNull)?.asString !in listOf("CANCELLED", "CANCELED")
    } == true
    // With the shipping integration off, Preparing is enough to ship; with it on, a usable label
    // is also required. Pickup orders never ship and go to delivery instead.
    if (
        paid &&
        fulfillment == "Preparing" &&
        !pickup &&
        (!geliverEnabled || hasLabel)
    ) actions += "ship"
    // Refresh is offered whatever the payment status; only the label retry needs a paid order.
    if (geliverEnabled && !pickup) {
        actions += "refresh-geliver"
        if (paid && shipmentState in listOf("PurchaseUnknown", "PurchaseFailed", "Failed")) {
            actions += "retry-geliver-label"
        }
    }
    val liveFulfillment = fulfillment in listOf("Shipped", "Delivered")
    if (paid && order.marketText("paymentProvider") == "Iyzico" && !liveFulfillment) {
        actions += "cancel-and-refund"
    }
    // Pickup orders are delivered straight from Preparing, other orders only after Shipped.
    if (paid && (pickup && fulfillment == "Preparing" || !pickup && fulfillment == "Shipped")) {
        actions += "deliver"
    }
    // This status stands apart from Paid, so it is checked without the paid gate.
    if (order.marketText("status") == "PaymentReviewRequired") {
        actions += "mark-refunded"
    }
    // An unpaid order's return request can be rejected but not approved.
    if (returnStatus == "Requested") {
        if (paid) actions += "approve-return"
        actions += "reject-return"
    }
    if (paid && returnStatus == "ApprovedAwaitingRefund") {
        actions += "complete-return-refund"
    }
    return actions
}

/**
 * Missing and JSON-null both read as an empty string, so they never equal a named status.
 */
private fun JsonObject.marketText(name: String): String = get(name)?.takeUnless(JsonElement::isJsonNull)?.asString.orEmpty()

/**
 * An unknown key is shown as is; pickup only changes the delivery wording.
 */
internal fun marketActionTitle(action: String, pickup: Boolean = false): String = when (action) {
    "retry-integration" -> "ERP aktarımını yeniden dene"
    "prepare" -> "Hazırlamaya başla"
    "cancel-and-refund" -> "Siparişi iptal et ve iade başlat"
    "retry-geliver-label" -> "Etiketi güvenli biçimde yeniden dene"
    "refresh-geliver" -> "Kargo bilgilerini al"
    "ship" -> "Kargoya ver"
    "deliver" -> if (pickup) "Mağazadan teslim edildi" else "Teslim edildi"
    "mark-refunded" -> "POS iadesi yapıldı olarak kapat"
    "approve-return" -> "İade talebini onayla"
    "reject-return" -> "İade talebini reddet"
    "complete-return-refund" -> "POS iadesini tamamlandı olarak işaretle"
    else -> action
}

internal fun marketIntegrationStatus(value: String): String = when (value) {
    "Pending" -> "Kuyrukta"
    "Processing" -> "İşleniyor"
    "CancellationPending" -> "ERP iptali bekleniyor"
    "Cancelled" -> "İptal tamamlandı"
    "CancellationFailed" -> "İptal kontrolü gerekiyor"
    "WaitingForConfiguration" -> "Yapılandırma bekliyor"
    "Failed" -> "Başarısız"
    "Completed" -> "Tamamlandı"
    else -> value
}

internal fun marketReturnStatus(value: String): String = when (value) {
    "ApprovedAwaitingRefund" -> "POS iadesi bekliyor"
    "Refunded" -> "İade tamamlandı"
    "Requested" -> "İnceleme bekliyor"
    "Rejected" -> "Reddedildi"
    else -> value
}

/**
 * Text without a parsable offset falls back to the raw input, or a dash if blank. Valid times are
 * shown in the device's zone.
 */
internal fun marketDate(value: String): String = runCatching {
    val instant = OffsetDateTime.parse(value)
    // A sentinel clock value is not a valid user-facing timestamp.
    if (instant.year < 1970) "Tarih bilgisi yok"
    else instant
        .atZoneSameInstant(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
}.getOrDefault(value.ifBlank { "—" })

/**
 * Filters combine with AND, and a blank filter is skipped. A search that is only whitespace
 * matches every order passing the other filters.
 */
internal fun marketMatchesFilters(
    order: JsonObject,
    search: String,
    status: String,
    fulfillment: String,
    delivery: String,
    integration: String,
): Boolean {
    val pickup = order["storePickup"]?.takeUnless(JsonElement::isJsonNull)?.asBoolean == true
    // A "Cancelled" filter also matches orders whose payment was cancelled.
    val statusMatches = status.isBlank() ||
        order.marketText("status") == status ||
        status == "Cancelled" && order.marketText("status") == "PaymentCancelled"
    if (!statusMatches) return false
    if (fulfillment.isNotBlank() && order.marketText("fulfillmentStatus") != fulfillment) return false
    if (integration.isNotBlank() && order.marketText("integrationStatus") != integration) return false
    if (delivery.isNotBlank()) {
        // Any delivery value other than "pickup" selects non-pickup orders.
        val deliveryMatches = if (delivery == "pickup") pickup else !pickup
        if (!deliveryMatches) return false
    }
    if (search.isBlank()) return true
    // The trimmed search text matches case-insensitively anywhere in any of the three fields.
    return listOf("orderNumber", "customerName", "customerEmail").any { field ->
        order.marketText(field).contains(search.trim(), ignoreCase = true)
    }
}
