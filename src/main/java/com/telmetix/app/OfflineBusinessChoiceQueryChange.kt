/*
 * A text-change callback that writes each new value into the shared query state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OfflineBusinessChoiceQueryChange(
    private val query: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        query.value = value
    }
}
