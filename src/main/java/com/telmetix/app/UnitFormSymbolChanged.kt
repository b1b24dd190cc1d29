/*
 * Text-change callback that writes each typed value straight into the shared unit-symbol state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class UnitFormSymbolChanged(
    private val symbol: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        symbol.value = text
    }
}
