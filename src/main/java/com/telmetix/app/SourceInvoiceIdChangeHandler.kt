/*
 * Callback that stores each received Long as the new source invoice id state value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SourceInvoiceIdChangeHandler(
    private val sourceInvoiceId: MutableState<Long>,
) : Function1<Long, Unit> {
    override fun invoke(value: Long) {
        sourceInvoiceId.value = value
    }
}
