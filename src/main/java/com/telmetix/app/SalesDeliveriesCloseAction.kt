package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder

/**
 * Order matters: removeState reads screen.value before the switch to Home, so it drops this list's
 * state.
 */
internal class SalesDeliveriesCloseAction(private val documentListState: SaveableStateHolder, private val screen: MutableState<Screen>) : () -> Unit {
    // Drops the saved list state keyed by the current screen's name before going home.
    override fun invoke() { documentListState.removeState(screen.value.name); screen.value = Screen.Home }
}
