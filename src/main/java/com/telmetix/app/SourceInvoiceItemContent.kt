/*
 * Renders a document header in a lazy list item: customer and reference texts, then date,
 * warehouse and route-dependent fields read from values. Each edit goes through a callback class
 * that hands busy, values, estimate and loyalty to change, with a block that sets one JSON
 * property.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import java.math.BigDecimal

private class SourceInvoiceItemContent(
    private val options: JsonObject,
    private val route: SourceInvoiceRoute,
    private val values: MutableState<JsonObject>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>,
    private val warehouses: Map<Long, String>,
    private val config: JsonObject,
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        Text( options.sText("customerName"), style = MaterialTheme.typography.titleMedium)
        Text( options.sText(if (route.order) "orderNumber" else "deliveryNumber"))
        // The label switches on route.delivery, but the value always comes from documentDate.
        DateField( values.value.sText("documentDate"), if (route.delivery) "İrsaliye tarihi" else "Fatura tarihi", DateChangeLambda(busy, values, estimate, loyalty))
        QuoteChoice("Belge deposu", values.value.sId("documentWarehouseId"), warehouses, WarehouseChangeLambda(busy, values, estimate, loyalty))

        // Only delivery routes get the note field, and it is disabled while busy is true.
        if (route.delivery) OutlinedTextField( values.value.sText("note"), NoteChangeLambda(busy, values, estimate, loyalty), enabled = !busy.value, label = { Text("Not") })
        // Non-delivery routes choose electronicKind from the fixed ids 1 and 2.
        if (!route.delivery) QuoteChoice( "Belge türü", values.value.sId("electronicKind"), mapOf(1L to "e-Fatura", 2L to "e-Arşiv Fatura"), DocumentTypeChangeLambda(busy, values, estimate, loyalty))
        // The else binds to the inner if. Non-order routes with linkedTerms show currency and rate
        // as read-only text, and other non-order routes get editable payment, currency and rate
        // fields. Order routes get neither.
        if (!route.order) if (config.sBool("linkedTerms")) Text( "Kaynak sipariş koşulları · ${values.value.sText("currencyCode")} · Kur ${values.value.sText("exchangeRate")}")
        else {
            QuoteChoice("Ödeme yöntemi", values.value.sId("paymentMethod"), invoicePayments, PaymentChangeLambda(busy, values, estimate, loyalty))
            // Currencies are offered keyed by their position in invoiceCurrencies.
            QuoteChoice("Para birimi", invoiceCurrencies.indexOf(values.value.sText("currencyCode")).toLong(), invoiceCurrencies.mapIndexed { index, item -> index.toLong() to item }.toMap(), CurrencyLambda(busy, values, estimate, loyalty))
            // The rate is shown as stored text and comes back as a BigDecimal through
            // ExchangeRateLambda.
            QuoteNumber( values.value.sText("exchangeRate"), "Kur", ExchangeRateLambda(busy, values, estimate, loyalty))
        }
    }
}

/**
 * Maps the position key picked in the currency choice back to its code. A stored code missing from
 * invoiceCurrencies yields key -1, which the offered map does not contain.
 */
private class CurrencyLambda(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>
) : Function1<Long, Unit> {
    override fun invoke(index: Long) {
        // For example, key 2 writes invoiceCurrencies[2] as currencyCode, the same position the
        // choice was built from.
        change(busy, values, estimate, loyalty) { addProperty("currencyCode", invoiceCurrencies[index.toInt()]) }
    }
}

private class ExchangeRateLambda(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>
) : Function1<BigDecimal, Unit> {
    override fun invoke(rate: BigDecimal) {
        // The BigDecimal is stored unchanged, so exchangeRate keeps its scale.
        change(busy, values, estimate, loyalty) { addProperty("exchangeRate", rate) }
    }
}
