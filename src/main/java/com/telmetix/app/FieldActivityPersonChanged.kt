/*
 * Writes each value it receives into the held person state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class FieldActivityPersonChanged(
    private val person: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        person.value = value
    }
}
