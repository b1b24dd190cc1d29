/*
 * Writes each value it receives into the held status state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class FieldActivityStatusChanged(
    private val status: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        status.value = value
    }
}
