package com.telmetix.app

import androidx.compose.runtime.MutableState

/**
 * Opens the dropdown; picking an item or CloseMenuAction sets it back.
 */
class OpenMenuAction(private val expanded: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        expanded.value = true
    }
}
