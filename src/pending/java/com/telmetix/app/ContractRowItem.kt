package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier

import com.telmetix.app.data.ContractRow


/**
 * Renders one clickable contract row card. Clicks go through route and notice.
 */
class ContractRowItem(
    private val rows: List<ContractRow>,
    private val ready: Boolean,
    private val route: MutableState<ContractDestination>,
    private val notice: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val row = rows[index]
        val modifier = Modifier.fillMaxWidth()
        val enabled = ready
        val onClick: () -> Unit = remember(route, row, notice) { `SalesContractsScreenKt$SalesContractsScreen$4$1$3$3$1$1`(row, route, notice) }
        // While ready is false the card ignores taps. Its content lambda captures only row.
        Card(modifier.clickable(enabled = enabled, onClick = onClick), null, null, null, null, rememberComposableLambda(-1081646243, true, `SalesContractsScreenKt$SalesContractsScreen$4$1$3$3$2`(row)))
    }
}
