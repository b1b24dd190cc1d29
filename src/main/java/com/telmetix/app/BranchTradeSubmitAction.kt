/*
 * Collects the quantity typed for each return line, checks it against that line's remaining
 * amount, and posts a return body through writeTrade. The quantities map is filled by the row
 * content, and reason and date come from the form. writeTrade receives the screen's saving,
 * loading, error, history and route state, along with a lambda that builds an Approval route from
 * its argument.
 */
package com.telmetix.app

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

/** Validates the entered return quantities and sends the return request. */
internal class BranchTradeSubmitAction(
    private val model: JsonObject,
    private val destination: BranchTradeRoute,
    private val quantities: androidx.compose.runtime.MutableState<Map<Long, String>>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val reason: androidx.compose.runtime.MutableState<String>,
    private val date: androidx.compose.runtime.MutableState<String>,
    private val attempts: Map<String, String>,
    private val coroutine: kotlinx.coroutines.CoroutineScope,
    private val data: androidx.compose.runtime.MutableState<JsonObject?>,
    private val saving: androidx.compose.runtime.MutableState<Boolean>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val identity: com.telmetix.app.data.MobileSessionScope,
    private val origin: String,
    private val approversSaved: androidx.compose.runtime.MutableState<Boolean>,
    private val refresh: androidx.compose.runtime.MutableIntState,
    private val history: androidx.compose.runtime.MutableState<List<BranchTradeRoute>>,
    private val routeState: androidx.compose.runtime.MutableState<BranchTradeRoute?>
) : () -> Unit {
    override operator fun invoke() {
        val lines = JsonArray()
        // Lines with blank text are skipped. Any other text must parse, be non-negative and not
        // exceed remaining, or the whole submit stops.
        branchRows(model, "returnLines").forEach { line ->
            val id = branchId(line, "id")
            val text = quantitiesValue(quantities)[id].orEmpty()
            if (text.isNotBlank()) {
                val quantity = branchDecimal(text)
                val remaining = branchDecimal(sText(line, "remaining"))
                // With remaining 5, typing 6 fails. Typing "abc" parses to null and fails with the
                // same message.
                if (quantity == null || remaining == null || quantity.signum() < 0 || quantity > remaining) return setError(error, "İade miktarı kalan miktarı aşamaz.")
                // Zero passes the check but adds no line, so entering 0 on every line leaves lines
                // empty.
                if (quantity.signum() > 0) lines.add(JsonObject().apply { addProperty("lineId", id); addProperty("quantity", quantity) })
            }
        }
        // An empty lines array, an invalid reason or an invalid date all report this one combined
        // message.
        if (lines.size() == 0 || !isValidReason(reason) || !isValidDate(date)) return setError(error, "İade miktarı, tarih ve gerekçe girin.")
        // The cast throws unless destination is a Trade route. The body carries the date, the
        // reason and the lines array.
        writeTrade(attempts, coroutine, data, saving, loading, identity, origin, error, approversSaved, refresh, history, routeState, "/${(destination as BranchTradeRoute.Trade).id}/return", JsonObject().apply { addProperty("date", dateValue(date)); addProperty("reason", reasonValue(reason)); add("lines", lines) }, true) { BranchTradeRoute.Approval(it) }
    }
}
