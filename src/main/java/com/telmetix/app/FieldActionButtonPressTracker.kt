/*
 * Turns press interactions into a highlight flag. A press sets the flag at once, while a release
 * or cancel clears it only after a short delay.
 */
package com.telmetix.app

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class FieldActionButtonPressTracker(
    private val highlighted: MutableState<Boolean>,
) : suspend (Interaction) -> Unit {
    override suspend fun invoke(interaction: Interaction) {
        // Any interaction other than press, release or cancel leaves the flag unchanged.
        when (interaction) {
            is PressInteraction.Press -> highlighted.value = true
            is PressInteraction.Release,
            is PressInteraction.Cancel,
            -> {
                // Keep the highlight visible briefly after the press ends.
                delay(180L)
                highlighted.value = false
            }
        }
    }
}
