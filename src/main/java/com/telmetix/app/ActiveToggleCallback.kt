/*
 * Callable that writes each toggle value it receives straight into the given Boolean state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ActiveToggleCallback(private val activeDelegate: MutableState<Boolean>) : (Boolean) -> Unit {
    override operator fun invoke(active: Boolean) {
        activeDelegate.value = active
    }
}
