/*
 * Text-change callback that writes each typed value straight into the shared unit-name state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class UnitFormNameChanged(
    private val name: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        name.value = text
    }
}
