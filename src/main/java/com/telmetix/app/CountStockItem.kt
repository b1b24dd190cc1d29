/*
 * Lazy-list item showing one card row with a label and a switch bound to the shared countStock
 * state. Toggling the switch writes straight into that state, so whoever owns it sees the choice
 * at once. While busy is true the switch is disabled, so the choice cannot change during work in
 * progress.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class CountStockItem(
    private val countStock: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CashierSectionCard {
            // The minimum height keeps this row at least CashierControlHeight tall even though its
            // own content may be shorter.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = CashierControlHeight),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the label all width the switch leaves, pushing the switch to the
                // row's end.
                Text("Stok sayımı yap", modifier = Modifier.weight(1f))
                Switch(
                    checked = countStock.value,
                    onCheckedChange = { countStock.value = it },
                    enabled = !busy.value,
                )
            }
        }
    }
}
