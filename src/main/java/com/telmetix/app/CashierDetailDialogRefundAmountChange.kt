/*
 * Stores each edit of the refund amount field as raw, unparsed text in the shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierDetailDialogRefundAmountChange(private val refundAmount: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        refundAmount.value = text
    }
}
