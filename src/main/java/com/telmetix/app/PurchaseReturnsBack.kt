/*
 * Navigates from the purchase returns list back to Home.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder

internal class PurchaseReturnsBack(
    private val documentListState: SaveableStateHolder,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        // The state key is the current screen's name, so it must be read before the screen is set
        // to Home.
        documentListState.removeState(screen.value.name)
        screen.value = Screen.Home
    }
}
