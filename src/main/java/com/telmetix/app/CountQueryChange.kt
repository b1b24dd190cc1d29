/*
 * Text-change callback that writes each new value straight into the shared count query state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CountQueryChange(
    private val countQuery: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        countQuery.value = it
    }
}
