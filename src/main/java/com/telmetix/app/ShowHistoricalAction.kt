/*
 * Callback that sets the historical flag to true, selecting the historical view.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ShowHistoricalAction(
    private val historical: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        historical.value = true
    }
}
