/*
 * Compose label that shows the currently chosen day from shared state, after a fixed prefix.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter

private class DayLabelText(
    private val day: MutableState<LocalDate>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // Reading day.value here makes the label recompose whenever a picker writes a new date.
        Text("Yeni gün: ${day.value.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}")
    }
}
