package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

fun surveyFormMap(state: MutableState<Map<String, String>>): Map<String, String> = state.value
fun surveyFormSets(state: MutableState<Map<String, Set<String>>>): Map<String, Set<String>> = state.value
private fun surveyFormText(state: MutableState<String>): String = state.value
private fun surveyFormFlag(state: MutableState<Boolean>): Boolean = state.value

fun setSurveyFormFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
@Composable fun SalesCustomerFinancePage(customer: JsonObject, data: JsonObject, commands: List<JsonObject>, back: () -> Unit) {
    // When no finance row matches the customer, an empty object stands in, so the movement list is
    // empty and the empty-state text shows.
    var query by remember { mutableStateOf("") }; val finance = sRows(data, "customerFinance").firstOrNull { sId(it, "customerId") == sId(customer, "customerId") } ?: JsonObject(); SalesFieldPage("Cari hareketler", back) { Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(sText(customer, "customerName")); SalesSummary("Güncel bakiye", sfMoney(SalesVisitPresentation.balance(data, commands, customer))); SalesSearch(query, { query = it }, "Belge veya açıklama ara")
        // Unsent commands of this customer, matched by customer id or route customer id
        SalesVisitPresentation.pending(data, commands).filter { val body = sObject(it, "body"); sId(body, "customerId") == sId(customer, "customerId") || sId(body, "routeCustomerId") == sId(customer, "id") }.filter { query.isBlank() || SalesVisitPresentation.label(sText(it, "kind")).contains(query, true) }.forEach {
            // The amount field depends on the kind: collection and refund read amountTry, return
            // reads expectedTotalTry, and every other kind reads expectedTotal. A missing field
            // throws here. An acknowledged command gets a different status label from one not yet
            // sent. Pending commands are searched only by their kind label.
            val body = sObject(it, "body"); SalesInfoCard(SalesVisitPresentation.label(sText(it, "kind")) + " · " + if (sBool(it, "ack")) "Güncelleme bekleniyor" else "Gönderim bekliyor", listOf("Tutar" to sfMoney(if (sText(it, "kind") in setOf("collection", "refund")) sDecimal(body, "amountTry")!! else sDecimal(body, if (sText(it, "kind") == "return") "expectedTotalTry" else "expectedTotal")!!), "İşlem" to sText(body, "operationId")))
        }
        sRows(finance, "movements").filter { sfMatches(it, query, "documentNumber", "date") }.forEach {
            // A movement without amountTry throws.
            SalesInfoCard(sfDate(sText(it, "date")) + " · " + sfMovement(sId(it, "type")) + if (sfCollectionCancelled(it)) " · İptal edildi" else "", listOf("Belge" to sText(it, "documentNumber"), "Tutar" to sText(it, "sourceAmount") + " " + sText(it, "currencyCode"), "TL karşılığı (+ borç / − alacak)" to sfMoney(sDecimal(it, "amountTry")!!)))
        }
        // This checks the unfiltered movements, so the message appears only when the customer has
        // none at all, not when the search matches nothing.
        if (sRows(finance, "movements").isEmpty()) Text("Kayıtlı cari hareket bulunmuyor.")
    } }
}
