/*
 * Drops the saved state kept under the current screen's name, then switches to Home; the key is
 * read first so it never names Home.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder

internal class SessionContent121Reset(
    private val documentListState: SaveableStateHolder,
    private val screenState: MutableState<Screen>,
) : Function0<Unit> {
    override fun invoke() {
        documentListState.removeState(
            key = screenState.value.name,
        )
        screenState.value = Screen.Home
    }
}
