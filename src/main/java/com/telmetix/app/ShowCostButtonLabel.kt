/*
 * Gives the cost toggle its label, showing the hide text when showCost is true and the show text
 * otherwise, recomposing on change.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ShowCostButtonLabel(
    private val showCost: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope): Unit = run {
        Text(if (showCost.value) "Alış fiyatını gizle" else "Alış fiyatını göster")
    }
}
