/*
 * A no-argument callback that sets the shared openingSupplier flag to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class OpenSupplierAction(private val openingSupplier: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        openingSupplier.value = true
    }
}
