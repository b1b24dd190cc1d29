/*
 * Clears the current focus first, so no field keeps it, then sets selectingPayment to true to
 * begin choosing payment.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class SalesVisitSalePageClearFocusAndSelectPayment(
    private val focus: FocusManager,
    private val selectingPayment: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        focus.clearFocus()
        selectingPayment.value = true
    }

}
