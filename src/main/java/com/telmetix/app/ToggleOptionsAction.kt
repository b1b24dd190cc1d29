/*
 * Flips the shared showOptions flag each time the action is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class ToggleOptionsAction(
    private val showOptions: MutableState<Boolean>,
) {
    operator fun invoke() {
        showOptions.value = !showOptions.value
    }
}
