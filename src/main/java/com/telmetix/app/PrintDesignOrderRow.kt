/*
 * Draws one row of a reorderable, selectable column list, sharing order, selected and busy state
 * with other rows. The checkbox and the arrow buttons replace those states with new collections,
 * and every control is disabled while busy is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.PrintDesignForm

internal class PrintDesignOrderRow(
    private val info: PrintDesignForm,
    private val order: MutableState<List<String>>,
    private val selected: MutableState<Set<String>>,
    private val busy: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val column = order.value[index]
        // Shows the matching available field's label, falling back to the raw column key when none
        // matches.
        val label = info.available.firstOrNull { it.key == column }?.label ?: column
        Row {
            Checkbox(
                checked = column in selected.value,
                onCheckedChange = { checked ->
                    selected.value = if (checked) selected.value + column else selected.value - column
                },
                enabled = !busy.value,
            )
            Text(label, Modifier.weight(1f).padding(top = 12.dp))
            // Removing then reinserting at index - 1 swaps with the row above, e.g. [a, b, c] at 1
            // gives [b, a, c]; disabled at index 0.
            TextButton(
                onClick = {
                    val next = order.value.toMutableList()
                    next.add(index - 1, next.removeAt(index))
                    order.value = next
                },
                enabled = !busy.value && index > 0,
            ) { Text("↑") }
            // Only enabled below lastIndex, so index + 1 stays a valid insert position after the
            // removal.
            TextButton(
                onClick = {
                    val next = order.value.toMutableList()
                    next.add(index + 1, next.removeAt(index))
                    order.value = next
                },
                enabled = !busy.value && index < order.value.lastIndex,
            ) { Text("↓") }
        }
    }
}
