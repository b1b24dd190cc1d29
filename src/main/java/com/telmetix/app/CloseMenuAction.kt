/*
 * Closes the menu by setting the shared expanded state to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CloseMenuAction(private val expanded: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        expanded.value = false
    }
}
