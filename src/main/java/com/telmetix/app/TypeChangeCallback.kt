/*
 * Callable that stores the picked type code in the given state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class TypeChangeCallback(private val typeDelegate: MutableState<Int>) : (Int) -> Unit {
    override operator fun invoke(it: Int) {
        typeDelegate.value = it
    }
}
