/*
 * Draws the footer of the invoice list: a button that appends a payment part, a save button that
 * submits to the settlement path, and the payable amount once an estimate exists. Both buttons
 * read the same busy flag, so neither can be pressed while that flag is set.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope

internal class SourceInvoiceFooter(
    private val parts: MutableState<List<JsonObject>>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val schema: MutableState<JsonObject?>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String?>,
    private val values: MutableState<JsonObject?>,
    private val route: SourceInvoiceRoute,
    private val lines: MutableState<List<JsonObject>>,
    private val receipt: MutableState<JsonObject?>,
) {
    @Composable
    operator fun invoke(`$this$item`: LazyItemScope) {
        // Keyed on the three state holders, so the same action instance survives recomposition and
        // onClick stays stable.
        val add = remember(parts, estimate, loyalty) {
            AddPartAction(parts, estimate, loyalty)
        }
        TextButton(
            onClick = add,
            enabled = !readBusy(busy),
        ) { Text("Ödeme ekle") }
        // Unlike add, this action is rebuilt on every recomposition, but it holds only references,
        // so each instance behaves the same.
        val settle = SettlementSubmitAction(
            scope,
            schema,
            busy,
            identity,
            origin,
            error,
            values,
            route,
            lines,
            parts,
            estimate,
            loyalty,
            receipt,
        )
        TextButton(
            onClick = settle,
            enabled = !readBusy(busy),
        ) { Text("Kaydet") }
        // The payable line is absent whenever readEstimate returns null.
        readEstimate(estimate)?.let { calculated ->
            Text(text = "Ödenecek · ${sText(calculated, "payable")}")
        }
    }
}
