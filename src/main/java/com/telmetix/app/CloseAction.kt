/*
 * Wraps a close callback so it runs only while the shared busy flag is false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CloseAction(private val close: () -> Unit, private val busy: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        if (!busy.value) {
            close()
        }
    }
}
