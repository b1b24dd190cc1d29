/*
 * Builds a JSON payload from the form state for the given kind, tags a copy with an operation id
 * and hands it to save. The completion callback stores its string in error and clears busy.
 * Resubmitting an unchanged payload sends the same operationId as the previous attempt.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.UUID

class SaveAction(private val save: (JsonObject, (String) -> Unit) -> Unit,
    private val kind: String,
    private val total: BigDecimal?,
    private val movement: String,
    private val note: MutableState<String>,
    private val date: MutableState<String>,
    private val debit: MutableState<Boolean>,
    private val target: MutableState<Long?>,
    private val attempt: MutableState<Pair<JsonObject, String>?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        val pay = JsonObject().apply {
            addProperty("action", kind)
            addProperty("note", note.value.trim())
            // A reverse payload omits date and amount but still gets movement from the final
            // branch.
            if (kind != "reverse") {
                addProperty("date", date.value)
                addProperty("amount", total)
            }
            if (kind == "ledger") {
                addProperty("kind", if (debit.value) 3 else 4)
            } else if (kind == "handover") {
                addProperty("targetId", target.value)
            } else {
                addProperty("movement", movement)
            }
        }
        // A payload equal to the previous attempt keeps that attempt's operation id
        val id = run {
            val current = attempt.value
            if (current?.first == pay) current?.second else null
        } ?: UUID.randomUUID().toString()
        attempt.value = pay to id
        // deepCopy keeps operationId out of the stored attempt, so the next equality check
        // compares form fields only.
        val safePayload = pay.deepCopy().apply { addProperty("operationId", id) }
        error.value = null; busy.value = true
        save(safePayload) { error.value = it; busy.value = false }
    }
}
