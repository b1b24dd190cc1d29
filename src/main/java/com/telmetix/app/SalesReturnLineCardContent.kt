/*
 * Renders one return line as a row with a tappable summary of the product and its quantities, an
 * edit button and a delete button. Tapping the summary and tapping the edit icon both store this
 * line in editingReturnLine. Delete rewrites the shared lines list without this line. Both states
 * come from the caller, so the card only writes them and the caller reacts to the change.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SalesReturnLineCardContent(
    private val editingReturnLine: MutableState<ReturnSourceLineState?>,
    private val line: ReturnSourceLineState,
    private val lines: MutableState<List<ReturnSourceLineState>>
) {

    @Composable
    fun invoke(scope: ColumnScope) {
        val fillMaxWidth = Modifier.fillMaxWidth().padding(start = 12.dp)
        Row(
            modifier = fillMaxWidth,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on the state and the line, so the lambda is rebuilt only when this card is
            // bound to a different line.
            val selectReturnLine = remember(editingReturnLine, line) {
                { editingReturnLine.value = line }
            }
            // weight(1f) gives the summary all the width the two icon buttons leave. clickable
            // comes before the vertical padding, so the padded area also responds to taps.
            val modifier = Modifier
                .weight(1f)
                .clickable(onClick = selectReturnLine)
                .padding(vertical = 8.dp)

            Column(modifier = modifier) {
                Text(text = "${line.productCode} · ${line.productName}")
                // Shows quantity next to returnableQuantity, so the user can compare what is being
                // returned with what is still left to return.
                Text(
                    text = "İade: ${line.quantity} · Kalan: ${line.returnableQuantity}",
                    color = dashboardMuted
                )
            }
            // Performs the same assignment as tapping the summary, so the icon and the text both
            // lead to the same edit state.
            val editReturnLine = remember(editingReturnLine, line) {
                { editingReturnLine.value = line }
            }
            IconButton(onClick = editReturnLine) {
                Icon(Icons.Default.Edit, contentDescription = null)
            }
            // The !== identity check drops only this exact instance. For example, [a, b, a2] where
            // a2 equals a but is a separate object becomes [b, a2].
            val removeReturnLine = remember(line) {
                { lines.value = lines.value.filter { it !== line } }
            }
            IconButton(onClick = removeReturnLine) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
        }
    }
}
