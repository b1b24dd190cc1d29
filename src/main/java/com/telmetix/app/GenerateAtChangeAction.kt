/*
 * Stores each edited generate-at text in the shared state, replacing the previous value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class GenerateAtChangeAction(
    private val generateAt: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        generateAt.value = it
    }
}
