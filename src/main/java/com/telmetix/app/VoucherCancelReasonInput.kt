/*
 * Stores the typed cancellation reason capped at 500 characters; a 520-character paste keeps only
 * the first 500.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class VoucherCancelReasonInput(
    private val reason: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        reason.value = it.take(500)
    }
}
