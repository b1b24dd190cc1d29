/*
 * Supplies the dashboard carousel's button actions and labels. The actions write only to the state
 * objects handed to them, so the composable that owns the paused flag and card index sees the
 * change on its next recomposition.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.DashboardCard

// The dashboard carousel controls' actions and labels (DashboardControls).

/** Stops auto-advance and moves to the previous card, wrapping around. */
internal class DashboardControlsAction1(private val cards: List<DashboardCard>, private val paused: MutableState<Boolean>, private val index: MutableIntState) : () -> Unit {
    override fun invoke() {
        paused.value = true
        // Adding cards.size before the modulo keeps the result non-negative: at index 0 of 5
        // cards, (0 - 1 + 5) % 5 = 4, the last card. The list must hold at least one card, since
        // its size is the divisor.
        index.intValue = (index.intValue - 1 + cards.size) % cards.size
    }
}

/** Pauses or resumes auto-advance. */
internal class DashboardControlsAction2(private val paused: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        paused.value = !paused.value
    }
}

/**
 * paused.value is read inside the lambda, so the label follows the state each time it changes.
 */
internal fun pauseResumeLabel(paused: MutableState<Boolean>): @Composable RowScope.() -> Unit = { Text(if (paused.value) "Devam et" else "Durdur") }

internal val previousCardLabel: @Composable RowScope.() -> Unit = { Text("Önceki") }

internal val nextCardLabel: @Composable RowScope.() -> Unit = { Text("Sonraki") }
