/*
 * Callback that writes every string it receives into the shared name state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetNameAction(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
    }
}
