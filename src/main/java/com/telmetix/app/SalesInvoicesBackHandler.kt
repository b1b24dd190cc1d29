/*
 * Leaves the sales invoice list for Home and drops the list's saved UI state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder

internal class SalesInvoicesBackHandler(
    private val documentListState: SaveableStateHolder,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        // This must run before the screen changes, because the state key is the current screen's
        // name.
        documentListState.removeState(screen.value.name)
        screen.value = Screen.Home
    }
}
