/*
 * Click handler that pauses the carousel and steps it back one card, wrapping around.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.DashboardCard

private class PreviousCardAction(
    private val cards: List<DashboardCard>,
    private val paused: MutableState<Boolean>,
    private val index: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        paused.value = true
        // Adding the size before the modulo keeps the result non-negative, e.g. 4 cards at index 0
        // gives 3. The list must not be empty.
        index.intValue = (index.intValue - 1 + cards.size) % cards.size
    }
}
