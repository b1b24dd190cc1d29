/*
 * Validates the cashier's return form and sends it to the API as a return draft. Each call reads
 * the entered quantity for every returnable line from the shared map and builds a draft with the
 * trimmed reason and document number. It then launches a coroutine that stores either the server
 * result or a user-facing error. The busy, error, submitted and result states are shared with the
 * caller.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierReturnDraft
import com.telmetix.app.data.CashierReturnLine
import com.telmetix.app.data.CashierReturnOptions
import com.telmetix.app.data.CashierReturnResult
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CashierReturnSubmit(
    private val available: CashierReturnOptions,
    private val quantities: SnapshotStateMap<Long, String>,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val reason: MutableState<String>,
    private val number: MutableState<String>,
    private val submitted: MutableState<Pair<String, CashierReturnDraft>?>,
    private val busy: MutableState<Boolean>,
    private val id: Long,
    private val result: MutableState<CashierReturnResult?>,
) : () -> Unit {
    override fun invoke() {
        val lines = available.lines.mapNotNull { line ->
            val raw = quantities[line.id].orEmpty().trim().replace(',', '.')
            // A blank entry means the line is not being returned, so it is left out rather than
            // flagged.
            if (raw.isEmpty()) return@mapNotNull null
            // Accepts only digits with an optional one-to-six-place fraction after the
            // comma-to-dot swap: "2,5" becomes 2.5, while "-1" or "1e3" fail.
            val value = raw.takeIf { Regex("[0-9]+([.][0-9]{1,6})?").matches(it) }?.toBigDecimalOrNull()
            if (value == null ||
                value <= BigDecimal.ZERO ||
                value > line.returnableQuantity
            ) {
                error.value = "${line.productName} için iade miktarını kontrol edin."
                // Returns from invoke itself, not just the lambda, so one bad line stops the whole
                // submission.
                return
            }
            CashierReturnLine(line.id, value)
        }
        // The document number is checked only when the options require it; otherwise a blank
        // number is sent as null.
        if (lines.isEmpty() || reason.value.isBlank() ||
            (available.numberRequired && number.value.isBlank())
        ) {
            error.value = "İade miktarını, gerekçeyi ve belge numarasını kontrol edin."
            return
        }
        val draft = CashierReturnDraft(
            reason.value.trim(),
            lines,
            number.value.trim().ifEmpty { null },
        )
        // Reuse the previous operation id while the same draft is resubmitted.
        val operation = submitted.value
            ?.takeIf { it.second == draft }
            ?: (UUID.randomUUID().toString() to draft)
        // Stored before the request, so retrying an equal draft after a failure sends the same
        // operation id.
        submitted.value = operation
        busy.value = true
        error.value = null
        scope.launch {
            try {
                result.value = ApiProvider.api.cashierReturnDraft(id, operation.first, draft)
            } catch (exception: CancellationException) {
                // Rethrown so that cancellation is not shown as a save error; finally still clears
                // busy.
                throw exception
            } catch (exception: Exception) {
                error.value = exception.userMessage("İade taslağı kaydedilemedi.")
            } finally { busy.value = false }
        }
    }
}
