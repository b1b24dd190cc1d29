/*
 * Renders, as a lazy list item, an outlined button that adds a line through AddLineAction, hidden
 * once 100 lines exist.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class AddLineButtonItem(
    private val linesState: MutableState<List<BranchTradeLine>>,
    private val enabled: Boolean
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        if (linesState.value.size < 100) {
            // remember keyed on linesState keeps one AddLineAction per state object across
            // recompositions.
            OutlinedButton(
                remember(linesState) { AddLineAction(linesState) },
                enabled = enabled
            ) { Text("Satır ekle") }
        }
    }
}
