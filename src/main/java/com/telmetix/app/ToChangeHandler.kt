/*
 * Text-change callback that stores each new value, unchanged, into toState.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ToChangeHandler(
    private val toState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        toState.value = it
    }
}
