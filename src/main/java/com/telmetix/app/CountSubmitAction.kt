/*
 * Checks an entered stock count against the current field day and queues it on the device for
 * later sending. On invoke it loads the day and refuses to continue if the day has not ended, its
 * transfer is confirmed, or a count already exists for its start operation. It then parses the
 * quantity entered for each stock item and builds a payload with a fresh operation id. Every
 * failure lands in countError. On success, counting is turned off and a status message is written
 * to error.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.jsonRows
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import java.util.UUID

internal class CountSubmitAction(
    private val base: String,
    private val scope: MobileSessionScope,
    private val stock: List<JsonObject>,
    private val quantities: MutableState<Map<String, String>>,
    private val counting: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val countError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        try {
            // checkNotNull throws IllegalStateException when there is no day, so the catch below
            // handles it like any other failure.
            val day = checkNotNull(FieldDayStore.get().day(base, scope))
            val endedAt = day["endedAtUtc"]
            // A count is only allowed after the day has ended, so endedAtUtc must be present and
            // not JSON null.
            if (endedAt == null || endedAt.isJsonNull || FieldDayStore.get().transferConfirmed(base, scope, day) || SalesFieldStore.hasCount(base, scope, sText(day, "startOperationId"))) error("Check failed.")
            val lines = stock.map { item ->
                val key = "${sText(item, "productId")}:${sText(item, "condition")}"
                // Example: productId 7 with condition NEW gives the key "7:NEW", and the input "
                // 1,50" parses as 1.50.
                val value = quantities.value[key]?.trim()?.replace(',', '.')?.toBigDecimalOrNull()
                // 1.50 strips to 1.5, which has scale 1, so it passes when decimalPrecision is 1
                // or more. 100 strips to 1E+2, whose negative scale always passes.
                if (value == null || value.signum() < 0 || value.stripTrailingZeros().scale() > sId(item, "decimalPrecision")) {
                    error("${sText(item, "productName")} için geçerli miktar girin.")
                }
                JsonObject().also {
                    it.add("productId", item["productId"])
                    it.add("condition", item["condition"])
                    it.addProperty("countedQuantity", value)
                    it.add("expectedQuantity", item["quantity"])
                }
            }
            val payload = JsonObject().also {
                it.addProperty("operationId", UUID.randomUUID().toString())
                it.add("dayStartOperationId", day["startOperationId"])
                it.add("lines", jsonRows(lines))
            }
            // The session must still be the one the count was started in.
            if (ApiProvider.baseURL != base || ApiProvider.currentScope != scope) error("Check failed.")
            // Queued under the same base and scope that were checked above.
            SalesFieldStore.enqueue(base, scope, "count", payload)
            counting.value = false
            error.value = "Sayım cihazda saklandı. Veri gönder ile yöneticiye iletin."
        } catch (e: Exception) {
            // e.message may be null. On failure, counting and error keep their previous values.
            countError.value = e.message
        }
    }
}
