/*
 * Prepares a voucher cancellation on confirm by creating the request once, then marking saving and
 * clearing any earlier error.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import java.util.UUID

private class VoucherCancelConfirmAction(
    private val pending: MutableState<Pair<String, Map<String, Any?>>?>,
    private val reason: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // A pending request is reused so a retry sends the same operation id
        if (pending.value == null) {
            val operationId = UUID.randomUUID().toString()
            pending.value = operationId to mapOf(
                "operationId" to operationId,
                "reason" to reason.value.trim(),
                "replacement" to null,
            )
        }
        saving.value = true
        error.value = null
    }
}
