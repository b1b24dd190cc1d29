/*
 * A callback that turns the shared editing flag on and never clears it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class StartEditing(private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editing.value = true
    }
}
