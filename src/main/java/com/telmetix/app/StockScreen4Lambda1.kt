/*
 * Sets the shared adjusting flag to true; calling again changes nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class StockScreen4Lambda1(
    internal val adjusting: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
                adjusting.value = true
    }
}
