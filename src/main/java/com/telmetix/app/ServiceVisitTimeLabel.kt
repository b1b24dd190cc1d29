/*
 * Renders a text label showing a visit time as 24-hour HH:mm, wrapped in fixed Turkish prefix and
 * suffix strings.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalTime
import java.time.format.DateTimeFormatter

@Composable
private fun RowScope.ServiceVisitTimeLabel(time: MutableState<LocalTime>) {
    // Reading time.value here makes the label recompose whenever the state's time changes.
    Text(
        "Yeni saat: " + time.value.format(DateTimeFormatter.ofPattern("HH:mm")) +
            " · Türkiye saati",
    )
}
