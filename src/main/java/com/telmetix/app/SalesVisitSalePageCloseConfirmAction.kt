/*
 * Sets confirm to false each time it is invoked, clearing the confirmation flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitSalePageCloseConfirmAction(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
    }

}
