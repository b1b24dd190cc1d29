/*
 * Callback that writes the picked day string into the shared day state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MarketOrdersDayChange(
    private val day: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        day.value = p1
    }
}
