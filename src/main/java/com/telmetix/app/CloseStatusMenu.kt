/*
 * Click callback that passes false to setStatusMenu for the shared statusMenu state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CloseStatusMenu(
    private val statusMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setStatusMenu(statusMenu, false)
    }
}
