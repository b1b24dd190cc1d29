/*
 * Each call sets the shared voucher flag to true, and nothing in this class sets it back.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CustomerDetailVoucherAction(
    private val voucherState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        voucherState.value = true
    }
}
