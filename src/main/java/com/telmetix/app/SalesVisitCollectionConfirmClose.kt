/*
 * Callable that closes the collection confirmation by setting its state to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SalesVisitCollectionConfirmClose(
    private val confirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setSalesVisitCollectionConfirm(confirm, false)
    }
}
