/*
 * Navigates from the market orders screen back to Home, as a no-argument callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder

internal class BackToHomeFromMarketOrders(
    private val documentListState: SaveableStateHolder,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        // Clears the saved UI state under the fixed "MarketOrders" key, so that list is not
        // restored on its next visit.
        documentListState.removeState("MarketOrders")
        screen.value = Screen.Home
    }
}
