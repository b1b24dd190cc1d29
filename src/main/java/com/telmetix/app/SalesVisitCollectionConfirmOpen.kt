/*
 * Callable that opens the collection confirmation by setting its state to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SalesVisitCollectionConfirmOpen(
    private val confirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setSalesVisitCollectionConfirm(confirm, true)
    }
}
