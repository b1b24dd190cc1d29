/*
 * Callback that flags a cancel request as in progress by setting the shared cancelling state to
 * true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SupplierPaymentsMarkCancelling(
    private val cancelling: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        cancelling.value = true
    }
}
