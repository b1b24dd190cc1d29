/*
 * Click handler that sets the shared operation string to "transfer".
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CashScreenTransferClick(
    private val operation: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        operation.value = "transfer"
    }
}
