/*
 * Composable label for the pause toggle. While paused it shows the play text, otherwise the pause
 * text, so it names the action a click takes.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PauseToggleLabel(private val paused: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (paused.value) "Oynat" else "Duraklat", color = salesWarmText)
    }
}
