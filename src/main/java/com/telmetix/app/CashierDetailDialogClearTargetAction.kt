/*
 * Sets the shared refund target to null when invoked, so no return stays selected for refund.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierReceiptReturn

internal class CashierDetailDialogClearTargetAction(private val refundTarget: MutableState<CashierReceiptReturn?>) : Function0<Unit> {
    override fun invoke() {
        refundTarget.value = null
    }
}
