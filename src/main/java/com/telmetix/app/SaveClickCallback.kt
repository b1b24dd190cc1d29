/*
 * Callable that sets the saving flag to true when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SaveClickCallback(private val savingDelegate: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        savingDelegate.value = true
    }
}
