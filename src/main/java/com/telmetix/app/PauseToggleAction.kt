/*
 * Click handler that flips the shared paused flag each time it runs.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PauseToggleAction(private val paused: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        paused.value = !paused.value
    }
}
