/*
 * Flips the shared showCost flag on each call, so it can serve as a click handler.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class ShowCostToggle(
    private val showCost: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit = run {
        showCost.value = !showCost.value
    }
}
