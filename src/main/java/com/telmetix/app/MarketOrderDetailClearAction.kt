/*
 * Resets the shared action state to null each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class MarketOrderDetailClearAction(
    private val action: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        action.value = null
    }
}
