/*
 * Compose screens and helpers for a sales visit, all reading Gson JsonObject records through the
 * s-prefixed accessors. Product rows show stock and a quantity stepper; the raw quantity text sits
 * in a map keyed by product id, and price and available stock come from entry lists matched on
 * productId. The survey form keeps its answers in remembered maps that reset for each survey and
 * hands them to SurveySubmitClick on save. The finance page lists pending commands from
 * SalesVisitPresentation and stored movements, both filtered by one search query. The documents
 * page lists the visit's documents and replaces itself with a detail page while one is selected.
 */
package com.telmetix.app

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import java.math.BigDecimal

/**
 * Uses the first entry whose productId equals the product's id; `first` throws
 * NoSuchElementException when no entry matches, so callers need a price entry for every product
 * they ask about.
 */
internal fun List<JsonObject>.price(product: JsonObject): BigDecimal = first {
    it.sId("productId") == product.sId("id")
}.sDecimal("unitPrice")

// Sums the quantities of the product's entries in condition 1.
internal fun List<JsonObject>.available(product: JsonObject): BigDecimal = filter {
    it.sId("productId") == product.sId("id") && it.sId("condition") == 1L
}.sumOf { it.sDecimal("quantity") }

/**
 * Looks up the typed text by product id, treating a missing entry as an empty string, and parses
 * it with the product's decimalPrecision converted to Int.
 */
internal fun MutableState<Map<Long, String>>.quantity(product: JsonObject): BigDecimal? =
    SalesVisitPresentation.number(value[product.sId("id")].orEmpty(), product.sId("decimalPrecision").toInt())

@Composable
fun SalesVisitProductRow(
    product: JsonObject,
    input: String,
    quantity: BigDecimal?,
    price: BigDecimal?,
    stock: BigDecimal,
    onQuantityChange: (String) -> Unit,
) {
    val productID = product.sId("id")
    val code = product.sText("code")
    val unit = product.sText("unitSymbol")
    val productText = "$code · ${product.sText("name")}"
    // Products of type 2 get a fixed label instead of a stock figure; for any other type, stock
    // 12.500 with unit "kg" shows as "Stok: 12.5 kg".
    val stockText = when (product.sId("type")) {
        2L -> "Hizmet"
        else -> "Stok: ${stock.stripTrailingZeros().toPlainString()} $unit"
    }

    // The stepper acts on the parsed quantity, not the raw input, so both buttons are disabled
    // while the text does not parse to a number. For example, 999999998.5 + 1 exceeds the cap, so
    // increase is disabled, while 999999998 may still step to 999999999.
    val amountControl = @Composable {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Decrease subtracts one and clamps at zero: 3.00 becomes "2", and 0.5 becomes
            // max(-0.5, 0), which is "0". It is enabled only for a positive quantity.
            IconButton(
                onClick = {
                    val current = quantity ?: return@IconButton
                    if (current.signum() > 0) onQuantityChange(
                        current.subtract(BigDecimal.ONE).max(BigDecimal.ZERO)
                            .stripTrailingZeros().toPlainString()
                    )
                },
                enabled = quantity != null && quantity.signum() > 0,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("sales.visit.quantity.$productID.decrease"),
            ) { Icon(Icons.Rounded.Remove, null) }

            val onSurface = MaterialTheme.colorScheme.onSurface
            // Edits go straight to onQuantityChange without filtering here, so the caller's map
            // holds whatever the user typed, and `input` is shown as given.
            BasicTextField(
                value = input,
                onValueChange = onQuantityChange,
                singleLine = true,
                textStyle = MaterialTheme.typography.bodySmall.copy(
                    color = onSurface,
                    textAlign = TextAlign.End,
                ),
                cursorBrush = SolidColor(onSurface),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier
                    .width(50.dp)
                    .testTag("sales.visit.quantity.$productID")
                    .semantics {
                        contentDescription = "$code miktarı"
                    },
                decorationBox = { inner ->
                    Box(
                        modifier = Modifier
                            .border(1.dp, onSurface, RoundedCornerShape(4.dp))
                            .padding(5.dp),
                        contentAlignment = Alignment.CenterEnd,
                    ) {
                        // A faded "0" placeholder is drawn only while the text is empty; inner()
                        // comes after it, so the editable text and cursor render on top.
                        if (input.isEmpty()) {
                            Text("0", color = onSurface.copy(alpha = 0.4f), style = MaterialTheme.typography.bodySmall)
                        }
                        inner()
                    }
                },
            )

            // Quantities are capped at 999999999.
            IconButton(
                onClick = {
                    val current = quantity ?: return@IconButton
                    val next = current.add(BigDecimal.ONE)
                    if (next <= BigDecimal("999999999")) onQuantityChange(next.stripTrailingZeros().toPlainString())
                },
                enabled = quantity != null &&
                    quantity.add(BigDecimal.ONE) <= BigDecimal("999999999"),
                modifier = Modifier
                    .size(48.dp)
                    .testTag("sales.visit.quantity.$productID.increase"),
            ) { Icon(Icons.Rounded.Add, null) }
            Text(unit, style = MaterialTheme.typography.labelSmall)
        }
    }

    // ProductRowContent is called inside BoxWithConstraints, so the row's layout constraints are
    // in scope for it; the stepper is passed as a composable, not an already laid-out element.
    Card(Modifier.fillMaxWidth()) {
        BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
            ProductRowContent(productText, stockText, amountControl, price)
        }
    }
}

@Composable
fun VisitSurveyForm(
  survey: JsonObject,
  already: Boolean,
  back: () -> Unit,
  submit: suspend (JsonArray) -> Unit,
) {
  // All four form states are keyed on `survey`, so opening a different survey starts from empty
  // answers, no error and not saving.
  val values = remember(survey) { mutableStateOf<Map<String, String>>(emptyMap()) }
  val choices = remember(survey) { mutableStateOf<Map<String, Set<String>>>(emptyMap()) }
  val error = remember(survey) { mutableStateOf<String?>(null) }
  val saving = remember(survey) { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  // Column uses weight(1f), so SalesFieldPage must give its content a ColumnScope receiver; the
  // weight lets the scrolling body take the space the page's other parts leave.
  SalesFieldPage(sText(survey, "name"), back) {
    Column(
      modifier = Modifier
        .weight(1f)
        .verticalScroll(rememberScrollState())
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // When `already` is true, this notice appears and every input below stops accepting changes:
      // choice callbacks ignore edits, and checkboxes and text fields are disabled.
      if (already) Text("Bu ziyaret i\u00e7in anket yan\u0131tland\u0131 veya g\u00f6nderim bekliyor.")
      // Single-value answers are stored in `values` under the question key as strings
      // ("true"/"false" for yes/no). Multiple-choice answers go into `choices` as sets.
      sRows(survey, "questions").forEach { question ->
        val key = sText(question, "key")
        Text(
          "${sText(question, "text")}${if (sBool(question, "required")) " *" else ""}",
          style = MaterialTheme.typography.titleSmall,
        )
        // Question types: 3 = yes/no, 4 = single choice, 5 = multiple choice, anything else is free text (2 = numeric).
        when (sId(question, "type")) {
          3L -> SalesChoice("Yan\u0131t", values.value[key].orEmpty(), listOf("" to "Se\u00e7in", "true" to "Evet", "false" to "Hay\u0131r")) { if (!already) values.value = values.value + (key to it) }
          // The choice list always starts with an empty placeholder option, and each choice string
          // serves as both value and label; a question without a "choices" array offers only the
          // placeholder.
          4L -> SalesChoice("Yan\u0131t", values.value[key].orEmpty(), listOf("" to "Se\u00e7in").plus(question.getAsJsonArray("choices")?.map { it.asString to it.asString }.orEmpty())) { if (!already) values.value = values.value + (key to it) }
          5L -> question.getAsJsonArray("choices")?.forEach { item ->
            val choice = item.asString
            Row(verticalAlignment = Alignment.CenterVertically) {
              // Checking adds the choice to the question's set and unchecking removes it; because
              // it is a Set, repeated clicks never create duplicates.
              Checkbox(choices.value[key].orEmpty().contains(choice), {
                val selected = choices.value[key].orEmpty()
                choices.value = choices.value + (key to if (it) selected + choice else selected - choice)
              }, enabled = !already)
              Text(choice)
            }
          }
          else -> OutlinedTextField(
            values.value[key].orEmpty(),
            { values.value = values.value + (key to it) },
            Modifier.fillMaxWidth(),
            enabled = !already,
            label = { Text(if (sId(question, "type") == 2L) "Sayı" else "Yanıt") },
            keyboardOptions = KeyboardOptions(keyboardType = if (sId(question, "type") == 2L) KeyboardType.Decimal else KeyboardType.Text),
          )
        }
      }
      // A message appears here only after a save attempt sets `error`; each new click clears it
      // first.
      error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
      // SurveySubmitClick builds a click handler from the form state, and it is invoked at once.
      // The button stays disabled while `saving` is true, which blocks a second submit during an
      // ongoing one.
      KobiButton({
        error.value = null
        // The answers are checked and built by SalesSurveyAnswers; a refused answer keeps the form open with its message.
        SurveySubmitClick(scope, saving, submit, survey, back, values, choices, error)()
      }, Modifier.testTag("sales.visit.survey.save"), enabled = !already && !saving.value) {
        Text("Cevabı gönder")
      }
    }
  }
}

/**
 * Plain accessors over the form's state holders; each reads or writes `value` at call time, so
 * code holding the MutableState sees the latest edits, not a snapshot.
 */
fun surveyFormMap(state: MutableState<Map<String, String>>): Map<String, String> = state.value
fun surveyFormSets(state: MutableState<Map<String, Set<String>>>): Map<String, Set<String>> = state.value
private fun surveyFormText(state: MutableState<String>): String = state.value
private fun surveyFormFlag(state: MutableState<Boolean>): Boolean = state.value

fun setSurveyFormFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
/**
 * Balance and pending commands come from SalesVisitPresentation, and stored movements come from
 * this customer's entry in data's "customerFinance" rows.
 */
@Composable fun SalesCustomerFinancePage(customer: JsonObject, data: JsonObject, commands: List<JsonObject>, back: () -> Unit) {
    // `query` is remembered without a key, so it survives recomposition. When no finance row
    // matches the customer, an empty JsonObject is used, its movements list is empty, and the
    // empty-state text is shown.
    var query by remember { mutableStateOf("") }; val finance = sRows(data, "customerFinance").firstOrNull { sId(it, "customerId") == sId(customer, "customerId") } ?: JsonObject(); SalesFieldPage("Cari hareketler", back) { Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(sText(customer, "customerName")); SalesSummary("Güncel bakiye", sfMoney(SalesVisitPresentation.balance(data, commands, customer))); SalesSearch(query, { query = it }, "Belge veya açıklama ara")
        // Unsent commands of this customer, matched by customer id or route customer id
        SalesVisitPresentation.pending(data, commands).filter { val body = sObject(it, "body"); sId(body, "customerId") == sId(customer, "customerId") || sId(body, "routeCustomerId") == sId(customer, "id") }.filter { query.isBlank() || SalesVisitPresentation.label(sText(it, "kind")).contains(query, true) }.forEach {
            // The amount field depends on the kind: "collection" and "refund" read amountTry,
            // "return" reads expectedTotalTry, and any other kind reads expectedTotal. The `!!`
            // throws if that field is absent. An "ack" flag switches the status text between its
            // two wordings.
            val body = sObject(it, "body"); SalesInfoCard(SalesVisitPresentation.label(sText(it, "kind")) + " · " + if (sBool(it, "ack")) "Güncelleme bekleniyor" else "Gönderim bekliyor", listOf("Tutar" to sfMoney(if (sText(it, "kind") in setOf("collection", "refund")) sDecimal(body, "amountTry")!! else sDecimal(body, if (sText(it, "kind") == "return") "expectedTotalTry" else "expectedTotal")!!), "İşlem" to sText(body, "operationId")))
        }
        // Movements are matched against the query on documentNumber and date through sfMatches.
        // Cancelled collections get an extra suffix on their title.
        sRows(finance, "movements").filter { sfMatches(it, query, "documentNumber", "date") }.forEach {
            SalesInfoCard(sfDate(sText(it, "date")) + " · " + sfMovement(sId(it, "type")) + if (sfCollectionCancelled(it)) " · İptal edildi" else "", listOf("Belge" to sText(it, "documentNumber"), "Tutar" to sText(it, "sourceAmount") + " " + sText(it, "currencyCode"), "TL karşılığı (+ borç / − alacak)" to sfMoney(sDecimal(it, "amountTry")!!)))
        }
        // This checks the unfiltered movements, so a query that hides every movement shows no
        // empty-state text.
        if (sRows(finance, "movements").isEmpty()) Text("Kayıtlı cari hareket bulunmuyor.")
    } }
}

/**
 * `&&` binds tighter than `||`, so a document qualifies by a case-insensitive visitKey match
 * alone, or by the same customerId together with today's visitDate.
 */
@Composable
fun SalesVisitDocumentsPage(visitKey: String, customer: JsonObject, permissions: Set<String>, back: () -> Unit, changed: () -> Unit) {
    // Documents of this visit, or of the same customer dated today.
    val all = visitDocuments(permissions).filter { it.visitKey.equals(visitKey, ignoreCase = true) || it.customerId == customer.sId("customerId") && it.visitDate == FieldDayStore.today() }
    // The selection is keyed on visitKey, so switching visits closes any open document. It stores
    // the document's `operation`, not its number.
    var selected by remember(visitKey) { mutableStateOf<String?>(null) }
    // While a document is selected, the detail page replaces this list entirely; its back action
    // clears `selected` to return here, and `changed` is passed through unchanged.
    if (selected != null) SalesVisitDocumentPage(selected!!, customer, permissions, { selected = null }, changed) else SalesFieldPage("Dokümanlar", back) {
        LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Text("Tahsilat dokümanları", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary) }
            if (all.isEmpty()) item { EmptyPanel("Mevcut ziyarete ait doküman yok.") }
            // A status of exactly "ORTAK_IPTAL" is shown with a readable label, and any other
            // status string appears as it is.
            items(all) { document ->
                OutlinedCard(onClick = { selected = document.operation }, Modifier.fillMaxWidth()) { Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(document.number, fontWeight = FontWeight.Bold); Text("${document.visitDate} · ${document.title} · ${sfMoney(document.amount)}", maxLines = 1, overflow = TextOverflow.Ellipsis) }; StateChip(if (document.status == "ORTAK_IPTAL") "Ortak vazgeçildi" else document.status) } }
            }
        }
    }
}

/**
 * Numbers longer than 16 characters keep the first 3 and last 7 around an ellipsis:
 * "ABC1234567890XYZ1234" (20 chars) becomes "ABC…XYZ1234". Shorter blank strings become a dash.
 */
fun compactVisitNumber(number: String): String = if (number.length > 16) "${number.take(3)}…${number.takeLast(7)}" else number.ifBlank { "—" }

/**
 * One fixed-proportion row of date, document and amount, with weights .35, .43 and .22 adding up
 * to the full width. Text is clipped to one line so the rows stay aligned.
 */
@Composable
fun VisitDocumentColumns(date: String, document: String, amount: String, cancelled: Boolean = false, printed: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
        Text(date, Modifier.weight(.35f), style = MaterialTheme.typography.labelSmall, maxLines = 1)
        // The document text takes weight 1f inside its column, so the optional cancelled and
        // printed icons, at 14dp each, shrink the text rather than push the amount column.
        Row(Modifier.weight(.43f), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
            Text(document, Modifier.weight(1f), style = MaterialTheme.typography.labelSmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
            if (cancelled) Icon(Icons.Rounded.Close, "İptal edildi", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.error)
            if (printed) Icon(Icons.Rounded.Print, "Yazdırıldı", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
        }
        Text(amount, Modifier.weight(.22f), textAlign = TextAlign.End, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}
