/*
 * Submits a sales-visit return. It closes the confirmation, then builds a JSON request from the
 * source invoice id, the expected total, the note and one entry per selected line. It passes that
 * request to saveVisit with the "return" kind. Only after saveVisit returns does it navigate back
 * and then signal the change. Any exception thrown while building or saving leaves the screen in
 * place and puts the exception message into the error state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.jsonRows
import java.math.BigDecimal

internal class SalesVisitReturnSave(
    private val customer: JsonObject,
    private val permissions: Set<String>,
    private val back: () -> Unit,
    private val changed: () -> Unit,
    private val confirm: MutableState<Boolean>,
    private val source: JsonObject,
    private val total: BigDecimal,
    private val selected: List<JsonObject>,
    private val note: MutableState<String>,
    private val quantities: MutableState<Map<Long, String>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the try, so the dialog closes whether saving succeeds or
        // fails.
        confirm.value = false
        try {
            val body = JsonObject().apply {
                add("sourceInvoiceId", source.get("id"))
                addProperty("expectedTotalTry", total)
                addProperty("note", note.value)
                add("lines", jsonRows(selected.map { line -> JsonObject().apply {
                    add("sourceInvoiceLineId", line.get("id"))
                    add("productId", line.get("productId"))
                    // Only the quantity comes from the typed text, through quantityOf. Price, VAT
                    // rate and the other fields are copied from the invoice line as expected
                    // values.
                    addProperty("quantity", line.quantityOf(quantities))
                    add("expectedUnitPrice", line.get("unitPrice"))
                    add("expectedVatRate", line.get("vatRate"))
                    add("productName", line.get("productName"))
                    add("productCode", line.get("productCode"))
                    add("unitSymbol", line.get("unitSymbol"))
                } }))
            }
            saveVisit(customer, permissions, "return", body)
            back()
            changed()
        } catch (e: Exception) {
            // The message may be null. In that case an earlier error is cleared rather than a new
            // one shown.
            error.value = e.message
        }
    }
}
