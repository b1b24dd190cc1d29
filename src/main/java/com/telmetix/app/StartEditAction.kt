/*
 * A no-argument callback that switches the shared editing flag on.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class StartEditAction(private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editing.value = true
    }
}
