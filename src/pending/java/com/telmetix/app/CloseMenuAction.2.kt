/*
 * Dismiss callback that hides the dropdown by setting the shared menu flag to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
    }
}
