/*
 * Text-change callback that copies each typed value into the shared cancel-reason state, so the
 * field shows it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SupplierPaymentsSetCancelReason(
    private val cancelReason: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        cancelReason.value = text
    }
}
