/*
 * Fills a lazy list with one card for each invoice line whose productCode or productName matches
 * the search text. Each card shows the quantity still returnable, which
 * SalesVisitPresentation.returnable works out from the source invoice, the line, data and
 * commands. Each card also has an editable quantity field. Its text lives in the shared quantities
 * map, keyed by the line's id, and is later read back when the return is saved.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

internal class SalesVisitReturnLines(
    private val lines: List<JsonObject>,
    private val query: MutableState<String>,
    private val source: JsonObject,
    private val data: JsonObject,
    private val commands: List<JsonObject>,
    private val quantities: MutableState<Map<Long, String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The filter runs again on each invocation from the current query value, so the shown
        // lines follow the search text.
        val visible = lines.filter { it.sfMatches(query.value, "productCode", "productName") }
        // Keys come from lineKey, so item state stays with its line when filtering removes or
        // shifts entries. Every item shares a null content type.
        scope.items(visible.size, key = { visible[it].lineKey() }, contentType = { null }) { index ->
            val line = visible[index]
            // The returnable amount is worked out for each visible item as it is composed, not
            // once for the whole list.
            val returnable = SalesVisitPresentation.returnable(source, line, data, commands)
            Card {
                Column(Modifier.padding(12.dp)) {
                    Text(line.sText("productCode") + " · " + line.sText("productName"))
                    Text("İade edilebilir: ${returnable.toPlainString()} · Birim fiyat ${line.sText("unitPrice")} ${source.sText("currencyCode")}", style = MaterialTheme.typography.labelSmall)
                    val lineId = line.sId("id")
                    // A line with no entry in the map shows an empty field, not a default
                    // quantity.
                    val quantity = quantities.value[lineId].orEmpty()
                    // The test tag includes the line id, so each line's quantity field has its own
                    // tag.
                    OutlinedTextField(quantity, quantities.quantityChange(line), Modifier.testTag("sales.visit.return.quantity.$lineId"), label = quantityLabel, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                }
            }
        }
        // Shown only when the invoice has no lines at all, not when the search hides every line.
        if (lines.isEmpty()) scope.item { emptyLinesContent() }
    }
}
