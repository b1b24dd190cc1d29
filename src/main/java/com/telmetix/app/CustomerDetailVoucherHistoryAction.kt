/*
 * Each call sets the shared voucher-history flag to true, and this class never clears it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CustomerDetailVoucherHistoryAction(
    private val voucherHistoryState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        voucherHistoryState.value = true
    }
}
