/*
 * Click callback that sets the shared creating state to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CreateClickHandler(private val creating: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        creating.value = true
    }
}
