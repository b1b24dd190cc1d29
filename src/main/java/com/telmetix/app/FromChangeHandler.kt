/*
 * Text-change callback that stores each new value, unchanged, into the shared fromState.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class FromChangeHandler(
    private val fromState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        fromState.value = it
    }
}
