/*
 * Callback that only sets the clear-basket confirmation flag to true; nothing is cleared here.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ConfirmClearBasketAction(
    private val confirmClearBasketState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setConfirmClearBasket(confirmClearBasketState, true)
    }
}
