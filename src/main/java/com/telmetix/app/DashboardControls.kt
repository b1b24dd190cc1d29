/*
 * Renders three KobiTextButton controls that share one modifier, and their handlers write the
 * caller-owned paused flag and card index, so composables that read those states recompose on a
 * click. The cards list must not be empty, because the last handler wraps the index modulo
 * cards.size: with 4 cards, index 3 becomes 0.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.telmetix.app.data.DashboardCard
import com.telmetix.design.KobiTextButton

private class DashboardControls(
    private val cards: List<DashboardCard>,
    private val paused: MutableState<Boolean>,
    private val index: MutableIntState,
) {
    @Composable
    operator fun invoke(buttonModifier: Modifier) {
        KobiTextButton(DashboardControlsAction1(cards, paused, index), buttonModifier, content = previousCardLabel)
        // Keyed on the state object itself, so the handler is rebuilt only when a different state
        // instance is passed, not when its value changes.
        val onClick = remember(paused) { DashboardControlsAction2(paused) }
        KobiTextButton(onClick, buttonModifier, content = pauseResumeLabel(paused))
        // Stops auto-advance and moves to the next card, wrapping around.
        KobiTextButton(onClick = {
            paused.value = true
            index.intValue = (index.intValue + 1) % cards.size
        }, buttonModifier, content = nextCardLabel)
    }
}
