/*
 * Callable that copies every edited name string into the given state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class NameChangeCallback(private val nameDelegate: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(it: String) {
        nameDelegate.value = it
    }
}
