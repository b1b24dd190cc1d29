/*
 * Full-width outlined button that flips the shared showMovements flag on click, with a label that
 * follows the flag's current value.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton

internal class StockScreenMovementsItem(
    private val showMovements: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // remember without keys builds the toggle handler once and reuses it across
        // recompositions. The label lambda runs on each recomposition and reads the state
        // directly.
        KobiOutlinedButton(
            onClick = remember { ToggleMovementsClick(showMovements) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            content = { MovementsButtonLabel(showMovements)(this) }
        )
    }
}
