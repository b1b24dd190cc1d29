/*
 * Takes no input, and each call sets the held flag to true, never back to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SavingSetter(private val saving: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        saving.value = true
    }
}
