/*
 * Text-change callback that copies each new input string unchanged into the shared phone state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PhoneChangedAction(private val phoneState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        phoneState.value = it
    }
}
