/*
 * A click handler that starts a refund for one return. It sets the amount to an empty string and
 * clears any earlier error. It then makes the given return the refundTarget.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.CashierReceiptReturn

import java.util.UUID

internal class StartRefundOnClick(
    private val item: CashierReceiptReturn,
    private val refundAmount: MutableState<String>,
    private val refundError: MutableState<String?>,
    private val refundOperation: MutableState<String>,
    private val refundTarget: MutableState<CashierReceiptReturn?>
) : Function0<Unit> {
    override fun invoke() {
        refundAmount.value = ""
        refundError.value = null
        // Each refund attempt gets a fresh operation id
        refundOperation.value = UUID.randomUUID().toString()
        // The target is set after the amount, error and operation id have been reset, so all
        // refund fields start fresh together.
        refundTarget.value = item
    }
}
