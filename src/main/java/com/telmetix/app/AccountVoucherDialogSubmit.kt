/*
 * Builds the voucher create or correction request once, stores it in pending with a key, and
 * raises saving. Later calls leave the stored body as is, so edits made after the first press are
 * not sent.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

import java.math.BigDecimal
import java.util.UUID

internal class AccountVoucherDialogSubmit(
    private val existing: JsonObject?,
    private val partyType: Int,
    private val partyId: Long,
    private val parsed: BigDecimal,
    private val pending: MutableState<Pair<String, Map<String, Any?>>?>,
    private val type: MutableState<Int>,
    private val register: MutableState<Long>,
    private val date: MutableState<String>,
    private val due: MutableState<String>,
    private val hasDue: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val reason: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>
) : () -> Unit {
override fun invoke() {
    val existingPending = pending.value
    if (existingPending == null) {
        val fresh = UUID.randomUUID().toString()
        // Fields become null for a register id of 0 or below, a due date while hasDue is off, or a
        // blank note; register 0 gives a null cashRegisterId.
        val body = mapOf(
            "operationId" to (if(existing==null) fresh else UUID.randomUUID().toString()),
            "partyType" to partyType,
            "partyId" to partyId,
            "voucherType" to type.value,
            "cashRegisterId" to register.value.takeIf { it > 0L },
            "date" to date.value,
            "amountTry" to parsed,
            "dueDate" to due.value.takeIf { hasDue.value },
            "note" to note.value.takeIf { it.isNotBlank() },
        )
        // For a correction, the body nests under replacement with its own operationId, while the
        // outer operationId matches the key.
        pending.value = fresh to if (existing == null) body
            else mapOf("operationId" to fresh, "reason" to reason.value.trim(), "replacement" to body)
    }
    saving.value = true
    error.value = null
}
}
