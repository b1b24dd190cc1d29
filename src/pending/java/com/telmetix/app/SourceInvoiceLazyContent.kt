/*
 * Adds the rows of a lazy list from shared state holders: a loading row, an error row, and then
 * either a result panel or an editable form built from the schema and values. The form has a
 * header, one row per line, optional delivery and split-settlement sections, and a footer with
 * action buttons and loyalty entries. The same MutableState holders are passed on to child
 * composables and action objects, which read and change them.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope

internal class SourceInvoiceLazyContent(
    private val result: JsonObject?,
    private val busy: MutableState<Boolean>,
    private val schema: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val openingDocument: MutableState<Boolean>,
    private val route: SourceInvoiceRoute,
    private val values: MutableState<JsonObject?>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>,
    private val lines: MutableState<List<JsonObject>>,
    private val parts: MutableState<List<JsonObject>>,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val receipt: MutableState<JsonObject?>,
    private val confirm: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // && binds tighter than ||, so loading shows while busy, or when neither schema nor error
        // has arrived yet. For example, busy=false, schema=null and error=null shows loading,
        // while busy=true also shows it next to any error banner.
        if (isBusy(busy) || schemaOf(schema) == null && errorOf(error) == null) lazyColumn.item { LoadingList() }
        errorOf(error)?.let { message -> lazyColumn.item { ErrorBanner(message) } }
        // A non-null result wins. item returns Unit, so the elvis branch with the form runs only
        // when result is null.
        result?.let { document -> lazyColumn.item { ResultPanel(document, openingDocument, route) } }
            ?: schemaOf(schema)?.let { schemaResource ->
                val options = valuesOf(values).getAsJsonObject("options")!!
                val lineOptions = options.sRows("lines")
                // associate keeps the last entry for a repeated id, so the later name wins.
                val warehouseNames = options.sRows("warehouses").associate { it.sId("id") to it.sText("name") }
                // Labels combine the name and the currency code, so a name "Main" with code "EUR"
                // becomes "Main · EUR".
                val settlementTargets = valuesOf(values).sRows("settlementRegisters").associate { target ->
                    target.sId("id") to "${target.sText("name")} · ${target.sText("currencyCode")}"
                }
                lazyColumn.item {
                    SourceHeader(options, route, values, estimate, loyalty, warehouseNames, schemaResource, busy)
                }
                // Adds one lazy row per entry in lines, and the row content comes from
                // SourceLines.
                lazyColumn.items(linesOf(lines).size, itemContent = SourceLines(lineOptions, route, warehouseNames, lines, busy, estimate, loyalty))
                if (!route.delivery) {
                    lazyColumn.item { DeliveryPanel(values, estimate, loyalty, busy) }
                }
                // Split parts appear only when the delivery panel is also shown and
                // useSplitSettlement is true.
                if (!route.delivery && valuesOf(values).sBool("useSplitSettlement")) {
                    // PartKey gives each part row a key, so Compose can keep its row state when
                    // parts are added or removed.
                    lazyColumn.items(partsOf(parts).size, key = PartKey(parts), itemContent = SplitPartContent(settlementTargets, parts, estimate, loyalty, busy))
                    lazyColumn.item {
                        SplitSettlementHeader(parts, estimate, loyalty, busy, scope, schema, identity, origin, error, values, route, lines, receipt)
                    }
                }
                lazyColumn.item {
                    // The direct SubmitAction button is left out for orders. Like the preview
                    // button, it is disabled while busy.
                    if (!route.order) {
                        TextButton(
                            onClick = SubmitAction(scope, schema, busy, identity, origin, error, values, route, lines, parts, estimate, loyalty, receipt),
                            enabled = !isBusy(busy),
                        ) { Text(stringResource(R.string.source_exemptions_button)) }
                    }
                    // Each loyalty entry shows as "program · units · value currency".
                    loyaltyOf(loyalty).forEach { item ->
                        Text(
                            "${item.sText("programName")} · ${item.sText("units")} · ${item.sText("value")} ${item.sText("currencyCode")}",
                        )
                    }
                    // remember keeps the first OpenConfirm instance across recompositions of this
                    // item, instead of making a new callback each time.
                    Button(
                        onClick = remember { OpenConfirm(confirm) },
                        enabled = !isBusy(busy),
                    ) { Text(stringResource(R.string.source_invoice_preview_submit)) }
                }
            }
    }
}
