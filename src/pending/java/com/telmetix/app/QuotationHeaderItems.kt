/*
 * Renders the quotation header as five choices and two date fields. Each one shows a value read
 * from the values JSON and gets a handler bound to that same state. The remembered handlers keep
 * one instance per values object across recompositions. The customer and representative handlers
 * are built anew on each composition, with their source lists passed in.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

@Composable
fun LazyItemScope.QuotationHeaderItems(customers: List<JsonObject>, reps: List<JsonObject>, values: MutableState<JsonObject>, warehouses: Map<Long, String>) {
    val customerId = sId(currentValues(values), "customerId")
    QuoteChoice("Müşteri", customerId, customers.associate { sId(it, "id") to "${sText(it, "code")} · ${sText(it, "name")}" }, CustomerChange(customers, values))
    val representativeId = sId(currentValues(values), "representativeId")
    QuoteChoice("Temsilci", representativeId, reps.associate { sId(it, "id") to sText(it, "name") }, RepChange(reps, values))
    val date = sText(currentValues(values), "date")
    DateField(date, "Teklif tarihi", remember(values) { DateChange(values) })
    val validUntil = sText(currentValues(values), "validUntil")
    DateField(validUntil, "Geçerlilik tarihi", remember(values) { ValidUntilChange(values) })
    val warehouseId = sId(currentValues(values), "documentWarehouseId")
    // Option 0, labelled Varsayılan, comes first; a warehouse that is also keyed 0 would replace
    // that label.
    QuoteChoice("Belge deposu", warehouseId, (mapOf(0L to "Varsayılan") + warehouses), remember(values) { WarehouseChange(values) })
    val paymentMethod = sId(currentValues(values), "paymentMethod")
    QuoteChoice("Ödeme şekli", paymentMethod, payments, remember(values) { PaymentMethodChange(values) })
    // Currency is stored as text but chosen by position, so text missing from quotationCurrencies
    // yields -1.
    val currencyIndex = quotationCurrencies.indexOf(sText(currentValues(values), "currency")).toLong()
    QuoteChoice("Para birimi", currencyIndex, (quotationCurrencies.mapIndexed { index: Int, item: String -> index.toLong() to item }).toMap(), remember(values) { CurrencyChange(values) })
}
