/*
 * Renders one contract row as a full-width clickable card with the row's name and a summary line.
 * Clicking clears the shared notice and then points the shared route at that row's detail
 * destination. Clicks are disabled while ready is false.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier

import com.telmetix.app.data.ContractRow


internal class ContractRowItem(
    private val rows: List<ContractRow>,
    private val ready: Boolean,
    private val route: MutableState<ContractDestination>,
    private val notice: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val row = rows[index]
        val modifier = Modifier.fillMaxWidth()
        val enabled = ready
        // remember is keyed on route, row and notice, so a different row gets a fresh callback
        // that opens that row's own id.
        val onClick: () -> Unit = remember(route, row, notice) { { notice.value = null; route.value = ContractDestination.Detail(row.id) } }
        Card(modifier.clickable(enabled = enabled, onClick = onClick)) {
            Column(Modifier.padding(16.dp)) {
                Text(row.name, style = MaterialTheme.typography.titleMedium)
                // listOfNotNull drops missing parts, so a row with only code "C1" and currency
                // "TRY" shows "C1 · TRY". The "Kapalı" label is added only when closedAtUtc is
                // set.
                Text(listOfNotNull(row.code, row.customerName, row.currencyCode, row.closedAtUtc?.let { "Kapalı" }).joinToString(" · "))
            }
        }
    }
}
