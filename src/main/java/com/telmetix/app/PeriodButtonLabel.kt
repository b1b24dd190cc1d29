/*
 * Composable label for one period option. When the shared selected period equals this option's
 * value, the label gets a bullet prefix, e.g. "• label", marking the active choice.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PeriodButtonLabel(
    private val value: String,
    private val label: String,
    private val period: MutableState<String>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (period.value == value) "• $label" else label, color = salesWarmText)
    }
}
